/*
 * Cleanup action handed to BuildContext. It prints a cleanup notice naming tempDir, then runs the
 * cleanup step through safeCatching. A failure becomes a printed warning plus a log entry instead
 * of an exception.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.util.safeCatching
import kotlin.coroutines.coroutineContext

internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure4(
  private val receiver: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
) : suspend () -> Unit {
  override suspend fun invoke() {
    val printer = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    printer?.printInfo(DockerAgentBundle.message("BuildDevcontainerWithGitModelExtractor.cleanup", receiver.tempDir.toString()))
    safeCatching(BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure4x1(receiver)).onFailure {
      if (printer != null) {
        // A failure with no message prints nothing and logs a null message.
        it.message?.let(printer::printWarning)
      }
      BuildDevcontainerFromRemoteDataWithSourcesFromGit.logger.warn(it.message)
    }
  }
}
