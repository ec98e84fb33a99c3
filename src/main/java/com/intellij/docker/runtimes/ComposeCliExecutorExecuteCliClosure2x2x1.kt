package com.intellij.docker.runtimes

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.i18n.DockerBundle
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

// Waits for the process and fails when it finishes with a non-zero exit code.
internal class ComposeCliExecutorExecuteCliClosure2x2x1(
  private val asyncProcess: AsyncCliProcess<ProcessResult>,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope is not used. Waiting happens inside the caller's scope, so cancelling that scope
   * also cancels the await.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    val result = asyncProcess.await()
    // Exit codes other than zero, negative ones included, are raised as an IOException.
    if (result.exitCode != 0) {
      throw IOException(DockerBundle.message("ComposeDeploymentRuntime.process.finished.error.message", result.exitCode))
    }
  }
}
