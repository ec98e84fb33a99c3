/*
 * Builds a dev container from a local source directory and reports the result to an event logger.
 * `run` blocks the caller and creates a TTY terminal pipe. A child coroutine forwards the pipe's
 * output to the logger. Inside the pipe's context, `run` starts a Docker agent, picks a build
 * strategy from the source string, and passes both to the building facade. An exception from any
 * of these steps is reported as a build failure instead of being thrown. The pipe is closed
 * afterwards in every case.
 */
package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import com.intellij.clouds.docker.devcontainers.cli.agent.initializeDockerAgent
import com.intellij.clouds.docker.devcontainers.cli.output.EventLogger
import com.intellij.clouds.docker.devcontainers.cli.output.consume
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.LocalBuildData
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile

/**
 * Fixed working directory handed to the build strategy together with the mounted sources.
 */
private const val DEFAULT_WORK_DIR_PATH = "/IdeaProjects"

internal class BuildDevcontainerCommand(
  private val source: String,
  private val devcontainerJson: String?,
  private val eventLogger: EventLogger,
) {
  /**
   * The SupervisorJob keeps one failing child coroutine, such as the output forwarder, from
   * cancelling its siblings.
   */
  fun run(): Unit = runBlocking(context = Dispatchers.IO + SupervisorJob()) {
    val messagesPrinter = DockerTerminalPipe.WithTty(scope = this)

    // Forward everything written to the terminal pipe to the event logger
    launch {
      messagesPrinter.terminalOutput.consume(eventLogger::onTerminalOutput)
    }

    try {
      // The pipe is itself a coroutine context element, so every call in this block finds it in
      // its context.
      withContext(messagesPrinter) {
        try {
          // The runBlocking scope is the agent's parent disposable, so the agent's lifetime is
          // bound to this command.
          val dockerAgent = initializeDockerAgent(parentDisposable = this@runBlocking)
          val devcontainerBuildStrategy = getDevcontainerBuildStrategy(dockerAgent)
          val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(
            dockerAgent,
            devcontainerBuildStrategy,
            DockerAgentIdentityPathMapper,
          )
          eventLogger.onBuildSucceeded(devcontainer.containerId)
        }
        catch (e: Exception) {
          // Every Exception from agent setup, strategy selection or the build ends here, and run
          // then returns normally.
          eventLogger.onBuildFailed(exception = e)
        }
      }
    }
    finally {
      messagesPrinter.close()
    }
  }


  /**
   * The source is first parsed as a URL. A plain path such as "./app" has no protocol, so URL
   * throws MalformedURLException and the local-directory branch runs.
   */
  private fun getDevcontainerBuildStrategy(dockerAgent: DockerAgent): DevcontainerBuildStrategy {
    val supportedProtocols = listOf("git", "http", "https")

    return try {
      val url = URL(source)
      if (supportedProtocols.contains(url.protocol)) {
        TODO("Cloning sources from git repository using helper container is not yet supported")
      }
      else {
        error("Unsupported URL protocol ${url.protocol} in git repository source URL: $source")
      }
    }
    catch (e: MalformedURLException) {
      // Relative paths resolve against the process working directory, so "proj/../app" becomes
      // "<cwd>/app".
      val sourcePath = Paths.get(source).toAbsolutePath().normalize()
      if (!sourcePath.exists()) {
        throw IllegalArgumentException("Provided filepath $source does not exist")
      }
      else if (!sourcePath.isDirectory()) {
        throw IllegalArgumentException("Provided filepath $source is not a directory")
      }

      // An explicit config path, absolute or relative to the source, is checked strictly, while the
      // default file inside the source directory is not checked here.
      val devcontainerJsonPath = if (devcontainerJson != null) {
        // resolve returns an absolute devcontainerJson unchanged and appends a relative one, so
        // source /w/app with "conf/dc.json" gives /w/app/conf/dc.json.
        sourcePath.resolve(devcontainerJson).also {
          if (!it.exists()) {
            throw IllegalArgumentException("Provided devcontainer configuration file $devcontainerJson does not exist")
          }
          if (!it.isRegularFile()) {
            throw IllegalArgumentException("Provided devcontainer configuration file $devcontainerJson is not a regular file")
          }
        }
      }
      else {
        sourcePath.resolve(".devcontainer.json")
      }

      if (!sourcePath.exists()) {
        throw IllegalArgumentException("")
      }
      else {
        // Builds from the local model file with the source directory mounted into the container,
        // not copied.
        BuildDevcontainerFromLocalDataWithMountSources(
          dockerAgent,
          LocalBuildData(
            modelFile = devcontainerJsonPath,
            sourcesDir = sourcePath,
            mount = true
          ),
          DEFAULT_WORK_DIR_PATH
        )
      }
    }
  }

}
