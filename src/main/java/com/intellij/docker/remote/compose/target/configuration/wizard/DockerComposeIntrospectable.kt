/*
 * Answers target-introspection requests for a Docker Compose service by running commands in a
 * throwaway container of that service. Both script execution and environment lookup go through
 * runServiceAsync, which builds a compose run command from the configuration and copies stdout and
 * stderr into the console and into a ProcessOutput. Environment variables come from one run of
 * env; the parsed result is cached as a future and reused until the configuration files, service
 * name or project name change.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.compose.cli.collectEnvironmentVariablesMap
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.Platform
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.SynchronizedProcessOutput
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project

import java.util.LinkedHashMap
import java.util.concurrent.CompletableFuture

class DockerComposeIntrospectable(
  private val dockerRuntime: RemoteDockerRuntime,
  private val subject: DockerComposeTargetEnvironmentConfiguration,
  private val consoleView: ConsoleView,
  private val project: Project
) : LanguageRuntimeType.Introspectable() {

  /**
   * The platform is fixed to Unix without querying the container.
   */
  override val targetPlatform: CompletableFuture<TargetPlatform> = CompletableFuture.completedFuture(TargetPlatform(Platform.UNIX))

  override fun promiseEnvironmentVariable(varName: String): CompletableFuture<String?> {
    return getCachedOrRetrieveEnvsAsync().thenApply { it?.get(varName) }
  }

  /**
   * Holds the configuration the cached env future was started for; compared on every lookup.
   */
  private var envsCacheKey: ConfigurationAndService? = null
  private var envsCache: CompletableFuture<Map<String, String>?>? = null

  private fun getCachedOrRetrieveEnvsAsync(): CompletableFuture<Map<String, String>?> {
    // The key is rebuilt on each call, so edits to the configuration are noticed; on a change the
    // pending future is cancelled before a new env run starts.
    val newKey = ConfigurationAndService(subject.configurationFiles.toList(), subject.serviceName, subject.projectName)
    if (envsCacheKey != newKey) {
      envsCache?.cancel(true)
      envsCache = null
    }
    envsCacheKey = newKey

    return envsCache ?: retrieveEnvsAsync().also { envsCache = it }
  }

  private fun retrieveEnvsAsync(): CompletableFuture<Map<String, String>?> {
    val commandLine = listOf("env")

    // A null stdout yields a null map, and promiseEnvironmentVariable then returns null for every
    // name.
    return runServiceAsync(commandLine).thenApply { it.stdout }.thenApply { out -> out?.let { parseEnvs(it) } }
  }

  override fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> {
    return runServiceAsync(script)
  }

  private fun runServiceAsync(command: List<String>): CompletableFuture<ProcessOutput> {
    val runCmd = ComposeServiceRunCmd(dockerRuntime).apply {
      withEnvs(subject.envsData.collectEnvironmentVariablesMap())
      withConfigurationPath(subject.configurationFiles)
      withServiceName(subject.serviceName)
      withProjectName(subject.projectName)
      withCommand(*command.toTypedArray())
      withSaveAllDocuments(false)
      // The container is removed after the command exits, so each call starts a fresh one.
      withRemove(true)
    }
    return DockerMainCoroutineScopeHolder.getInstance().future {
      val compose = dockerRuntime.account.createDockerComposeCli()
      val cmdLine = runCmd.buildCommandLine(dockerRuntime)
      val output = SynchronizedProcessOutput()
      // Stderr chunks are printed as normal output too; only the closing line is styled, as system
      // output for exit code 0 and as error output otherwise.
      compose.execAsync(
        cmdLine,
        { output.appendStderr(it); consoleView.print(it, ConsoleViewContentType.NORMAL_OUTPUT) },
        { output.appendStdout(it); consoleView.print(it, ConsoleViewContentType.NORMAL_OUTPUT) },
        {
          output.exitCode = it
          val message = cmdLine.commandLineString + "\n" + "Finished with exit code $it\n"
          consoleView.print(message, if (it == 0) ConsoleViewContentType.SYSTEM_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT)
        }
      ).await()
      output
    }
  }

  /**
   * Being a data class holding a List, the key compares by content rather than by identity.
   */
  private data class ConfigurationAndService(val configurationFiles: List<String>, val serviceName: String?, val projectName: String?)

  companion object {
    // Parses lines of the form NAME=value; lines without a name before '=' are skipped.
    private fun parseEnvs(output: String): Map<String, String> =
      output.lineSequence()
        .mapNotNull {
          // Splitting at the first '=' maps "A=b=c" to A -> "b=c"; a repeated name keeps its last
          // value, while insertion order follows first appearance.
          val index = it.indexOf("=")
          if (index > 0) it.substring(0, index) to it.substring(index + 1) else null
        }
        .toMap(LinkedHashMap())
  }
}
