package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.coroutineScope
import org.slf4j.LoggerFactory
import kotlin.coroutines.coroutineContext

/**
 * An implementation of [DockerImageBuilder] based on the Docker CLI.
 */
abstract class DockerCliImageBuilder<BUILD_RESULT> internal constructor(
  internal val cli: Cli,
  internal val args: List<String>,
  internal val envs: Map<String, String> = mapOf(),
  internal val workingDirectory: String?,
) : DockerImageBuilder<BUILD_RESULT> {
  protected abstract suspend fun mapToBuildResult(processResult: ProcessResult): BUILD_RESULT

  @Throws(ApiTaskException::class)
  override suspend fun build(): BUILD_RESULT {
    val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    // A pipe is made only when a messages printer is present in the coroutine context, otherwise
    // buildPipe stays null.
    val buildPipe = messagesPrinter?.let { DockerTerminalPipe.WithTty.asPipe(it) }
    return coroutineScope(DockerCliImageBuilderBuildClosure2(this, buildPipe))
  }

  class Default(
    cli: Cli,
    args: List<String>,
    envs: Map<String, String> = mapOf(),
    workingDirectory: String? = null,
  ) : DockerCliImageBuilder<DockerImageBuilderResult>(
    cli,
    args,
    envs,
    workingDirectory,
  ) {
    override suspend fun mapToBuildResult(processResult: ProcessResult): DockerImageBuilderResult {
      // The image ID and tag can show up on either stream, depending on the builder. Stdout is
      // tried first, and stderr is used only when nothing is found there.
      val id = extractImageIdFromStdOut(processResult.stdOut) ?: extractImageIdFromStdOut(processResult.stdErr)
      val tag = extractImageTagFromStdOut(processResult.stdOut) ?: extractImageTagFromStdOut(processResult.stdErr)
      return DockerImageBuilderResult(id, tag)
    }
  }

  class Compose(
    private val cli: Cli,
    private val composeConfigurationFiles: List<String>,
    private val services: Set<String>,
    private val envs: Map<String, String> = mapOf(),
    private val workingDirectory: String? = null,
  ) : DockerImageBuilder<Map<String, DockerImageBuilderResult>> {
    override suspend fun build(): Map<String, DockerImageBuilderResult> {
      // Each configuration file becomes a "-f" and path pair, in the given order. For example,
      // [a.yml, b.yml] becomes -f a.yml -f b.yml.
      val fileArgs = composeConfigurationFiles.flatMap { listOf("-f", it) }.toTypedArray()
      // BuildKit output carries per-service "exporting to image" markers, so one invocation can be
      // split by service. Without BuildKit the output has no such markers, so each service is
      // built on its own.
      return if (isBuildKitEnabled(cli, envs)) {
        // Build all services in one invocation.
        // The output includes per-service "exporting to image" markers that we use to split the results per-service.
        DockerCompose(cli, listOf("compose", *fileArgs, "build", *services.toTypedArray()), envs, workingDirectory) { stdOut, stdErr ->
          (stdOut + stdErr).splitServiceOutput()
        }.build()
      }
      else {
        // Build each service separately so we know which image coordinates belong to which service.
        val servicesToBuildIndividually = if (services.isNotEmpty()) services else fetchServices(cli, fileArgs, envs, workingDirectory)
        // Each service gets its own build process, run one after another. Results are merged into
        // one map keyed by service name. If the service set is empty and no services are fetched,
        // the result is an empty map.
        servicesToBuildIndividually
          .fold(emptyMap()) { acc, serviceName ->
            acc + DockerCompose(
              cli,
              listOf("compose", *fileArgs, "build", serviceName),
              envs,
              workingDirectory,
            ) { stdOut, stdErr ->
              mapOf(serviceName to stdOut + stdErr)
            }.build()
          }
      }
    }

    private class DockerCompose(
      cli: Cli,
      args: List<String>,
      envs: Map<String, String> = mapOf(),
      workingDirectory: String? = null,
      private val splitOutput: (List<String>, List<String>) -> Map<String, List<String>>,
    ) : DockerCliImageBuilder<Map<String, DockerImageBuilderResult>>(
      cli,
      args,
      envs,
      workingDirectory,
    ) {
      override suspend fun mapToBuildResult(processResult: ProcessResult): Map<String, DockerImageBuilderResult> =
        splitOutput(
          processResult.stdOut,
          processResult.stdErr,
        ).mapValues { (_, output) ->
          DockerImageBuilderResult(
            imageId = extractImageIdFromStdOut(output),
            imageTag = extractImageTagFromStdOut(output),
          )
        }
    }

    companion object {
      private val SERVICE_NAME_PATTERN = Regex("[a-zA-Z0-9._-]+")
      private val PODMAN_ENGINE_VERSION_LINE_PATTERN = Regex("Client:\\s+Podman Engine")

      private suspend fun isBuildKitEnabled(cli: Cli, envs: Map<String, String>): Boolean =
        // BuildKit is considered enabled except when Podman is used as the Docker engine client.
        !isPodmanEngineClient(cli, envs)

      private suspend fun isPodmanEngineClient(cli: Cli, envs: Map<String, String>): Boolean {
        val versionResult = cli.execAsyncWithResult(listOf("version"), envs).await()

        // A failing version command is only logged. Its output is still searched, and when no
        // Podman line is found the build assumes BuildKit.
        if (versionResult.exitCode != 0) {
          val logger = LoggerFactory.getLogger(Compose::class.java)
          logger.debug("`${cli.exePath} version` command finished with non-zero exit code ${versionResult.exitCode}")
        }
        val output = versionResult.stdOut + versionResult.stdErr

        // The check looks at stdout and stderr together, so the Podman client line is found on
        // either stream.
        return output.any { it.contains(PODMAN_ENGINE_VERSION_LINE_PATTERN) }
      }

      /**
       * Queries the list of all services defined in the Compose configuration.
       */
      private suspend fun fetchServices(
        cli: Cli,
        fileArgs: Array<String>,
        envs: Map<String, String>,
        workingDirectory: String?,
      ): List<String> {
        val configResult = cli.execAsyncWithResult(
          listOf("compose", *fileArgs, "config", "--services"),
          envs,
          workingDirectory = workingDirectory,
        ).await()
        // Only stdout is read, and each line is trimmed. Lines that are not a single valid service
        // name, such as blank lines or warnings, are skipped.
        return configResult.stdOut
          .mapNotNull { it.trim().takeIf { s -> s.matches(SERVICE_NAME_PATTERN) } }
      }

      /**
       * Splits BuildKit output into per-service chunks.
       *
       * The output is joined and split again by line breaks. A line of the form
       * `[service] exporting to image` marks the service that the following lines belong to.
       *
       * Each line belongs to the service whose "exporting" marker most recently appeared before it
       * (the marker line included); lines before the first marker are dropped.
       */
      private fun List<String>.splitServiceOutput(): Map<String, List<String>> {
        // Allowed characters of a service name: letters, digits, dots, dashes, and underscores.
        val allowedServiceNameCharacters = "[a-zA-Z0-9._-]+"
        // Match BuildKit output lines of the form:
        //   `#N [service-name] exporting to image ...`
        //
        // Pattern structure:
        //
        //   .*\[              ; - zero or more *arbitrary characters* (like `#N`) followed by an opening `[`
        //
        //   ${allowedServiceNameCharacters} ; - the *service name*, made of allowed characters
        //
        //   ] exporting to image.* ; - the closing bracket, directly followed by ` exporting to image`
        //                          ;   and arbitrary characters after it
        //
        // Example this matches:
        //   `#42 [web] exporting to image 0.3s`
        val exportingToImageRegex = Regex(".*\\[${allowedServiceNameCharacters}] exporting to image.*")
        // Extract just the service name (capture group 1) from an "exporting to image" line:
        val serviceNameFromExportingToImageRegex = Regex("\\[($allowedServiceNameCharacters)]")

        data class Acc(val map: MutableMap<String, MutableList<String>>, var lastService: String? = null)
        // The chunks are joined with no separator and split again on "\n", so a line broken across
        // chunks is rebuilt. Each kept line gets its "\n" back, so joining a service's list
        // restores its text. LinkedHashMap keeps services in the order their markers first
        // appeared.
        return joinToString("").split("\n").fold(Acc(LinkedHashMap())) { acc, line ->
          if (line.trim().matches(exportingToImageRegex)) {
            // Extract the service name from the matched "exporting to image" line as the last service name,
            // so that future lines without a service name prefix get attached to this service's chunk.
            acc.lastService = serviceNameFromExportingToImageRegex.find(line)?.groupValues?.get(1)?.also { serviceName ->
              acc.map.computeIfAbsent(serviceName) { mutableListOf() }
            }
          }
          // This runs after the marker check, so the marker line itself lands in the new service's
          // chunk. Lines before any marker find no lastService and are dropped. A marker whose
          // name cannot be extracted resets lastService to null, so the lines after it are dropped
          // until the next marker.
          acc.lastService?.let { acc.map[it]?.add("$line\n") }
          acc
        }.map
      }
    }
  }
}
