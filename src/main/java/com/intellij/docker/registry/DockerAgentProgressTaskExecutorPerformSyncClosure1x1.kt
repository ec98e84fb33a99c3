/*
 * Adapts a suspend progress task into a suspend function taking a coroutine scope, which passes
 * the current step's reporter to the executor's doPerform.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.platform.util.progress.internalCurrentStepAsRaw
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs the task under the current raw progress step, recording a reported
 * [ServerRuntimeException] in [error] instead of throwing it.
 */
internal class DockerAgentProgressTaskExecutorPerformSyncClosure1x1(
  private val executor: DockerAgentProgressTaskExecutor,
  private val task: suspend (callback: DockerAgentProgressCallback) -> OngoingProcess,
  private val error: AtomicReference<ServerRuntimeException?>
) : suspend (CoroutineScope) -> Unit {

  /**
   * The scope argument is not used.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // use closes the raw step whether doPerform returns or throws, so the step always ends.
    internalCurrentStepAsRaw().use {
      val reporter = it.reporter
      // The second callback ignores its String? argument. The third keeps only the latest
      // exception, because each set replaces the earlier value.
      executor.doPerform(
        reporter,
        { _: String? -> },
        { err: ServerRuntimeException -> error.set(err) },
        task
      )
    }
  }
}
