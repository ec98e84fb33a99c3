package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.compose.cli.buildCommandLine
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ComposeCliExecutor(
  private val context: DockerRuntimeContext,
) {
  @Volatile
  private var myCurrentScope: CoroutineScope? = null

  /**
   * Executes a Compose command built by [cliBuilder].
   *
   * Any command started before by this executor is cancelled first.
   *
   * @param cliBuilder The command builder.
   * @param workDirectory The working directory for the command. By default, null.
   * @param pipe The pipe which allows to customize the command's output. By default, null.
   * @param additionalEnvs Additional environment variables to be set when executing the command. By default, an empty map.
   * @throws IOException if an I/O error occurs during command execution.
   * @throws ApiTaskException if an error occurs during task execution on Docker Runtime Agent
   */
  @JvmOverloads
  @Throws(ServerRuntimeException::class)
  suspend fun executeCli(
    cliBuilder: AbstractDockerComposeCmdCliBuilder<*>,
    workDirectory: String? = null,
    pipe: DockerTerminalPipe.WithTty? = null,
    additionalEnvs: Map<String, String> = emptyMap(),
  ) {
    // Only one Compose command runs at a time, so a command still running from an earlier call is
    // cancelled before this one starts.
    myCurrentScope?.cancel()

    try {
      coroutineScope {
        // Publishing this scope lets cancelCurrentProcess and the next executeCli call cancel
        // everything started below, including the process.
        myCurrentScope = this

        // Saving has to happen on the EDT under a write-intent lock, so the command reads the
        // files the user sees in the editor.
        withContext(Dispatchers.EDT) {
          // save all documents
          writeIntentReadAction { FileDocumentManager.getInstance().saveAllDocuments() }
        }

        pipe?.setShowCursor(true)
        val executor = (context.server.configuration as DockerCloudConfiguration).createDockerComposeCli()
        val commandLine = cliBuilder.buildCommandLine(context.server.configuration as DockerCloudConfiguration, false)
        // Blank arguments are dropped, so an empty option value never reaches the process as a
        // separate empty argument.
        val processArgs = commandLine.getCommandLineList("").filter { it.isNotBlank() }
        val environmentVariables = HashMap<String, String>()
        environmentVariables.putAll(commandLine.environment)
        // Entries in additionalEnvs are added last and override command line variables that have
        // the same name.
        environmentVariables.putAll(additionalEnvs)
        pipe?.printInfo(executor.exePath.asNlsSafe() + " " + processArgs.joinToString(" "))

        if (context.serverConfiguration.customConfiguratorId == "DockerSshConnectionConfigurator") {
          pipe?.printInfo(DockerBundle.message("DockerSshConnectionConfigurator.preparing.environment"))
        }

        try {
          coroutineScope(ComposeCliExecutorExecuteCliClosure2x2(pipe, executor, processArgs, environmentVariables, workDirectory))
        }
        catch (e: ApiTaskException) {
          // The agent error is shown in the terminal and the pipe is closed before rethrowing, so
          // the terminal does not stay open with the cursor shown.
          pipe?.printError(e.message!!)
          pipe?.setShowCursor(false)
          pipe?.close()
          throw e
        }
      }
    } finally {
      // Cleared on every exit path, including cancellation and failure, so a finished scope is
      // never cancelled later.
      myCurrentScope = null
    }
  }

  fun cancelCurrentProcess() {
    myCurrentScope?.cancel()
    myCurrentScope = null
  }
}
