/*
 * Runs a Docker image build as a suspending call and returns the built image id and tag. It first
 * requires the agent to be connected, then bridges the callback-driven build command into a
 * cancellable coroutine. The coroutine resumes with an error or with the values the callback
 * collected, and cancelling it closes the callback.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jetbrains.annotations.ApiStatus
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@ApiStatus.Obsolete
internal class DockerDefaultImageBuilder(
  private val ttySink: TtySink,
  private val client: DockerClient,
  private val config: DockerAgentDeploymentConfig,
  private val agent: DockerAgent,
) : DockerImageBuilder<DockerImageBuilderResult> {
  @Throws(ApiTaskException::class)
  override suspend fun build(): DockerImageBuilderResult {
    if (!agent.isConnected()) {
      throw ApiTaskException(DockerAgentBundle.message("DockerDefaultImageBuilder.not.connected.to.docker"))
    }
    // The id and tag are read from the callback's own members once the build completes.
    val (builtImageId, builtImageTag) = suspendCancellableCoroutine { continuation ->
      val buildCallback = object : BuildCallback(ttySink) {
        override fun doOnError(throwable: Throwable) {
          // The isActive check keeps the continuation from being resumed a second time, for
          // example after cancellation or when both error and completion are reported.
          if (continuation.isActive) {
            continuation.resumeWithException(throwable)
          }
        }

        override fun onComplete() {
          // The base completion handling runs before the collected id and tag are read.
          super.onComplete()

          if (continuation.isActive) {
            continuation.resume(Pair(builtImageId, builtImageTag))
          }
        }
      }

      // Cancelling the coroutine closes the callback, which stops consuming build output.
      continuation.invokeOnCancellation {
        buildCallback.close()
      }

      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerDefaultImageBuilder.building.image"), TtySink.Colors.BLUE)
      // A new command is built from the deployment config on every call, with its output sent to
      // the same sink.
      val buildImageCmd = BuildImageCmdWithCleanup.forConfig(client, config)
      buildImageCmd.withTtySink(ttySink)
      buildImageCmd.execBuildImage(buildCallback)
    }
    return DockerImageBuilderResult(builtImageId, builtImageTag)
  }
}
