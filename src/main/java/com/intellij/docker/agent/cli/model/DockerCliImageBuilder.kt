package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.withStringBefore
import kotlinx.coroutines.coroutineScope
import org.jetbrains.annotations.ApiStatus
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
  internal abstract suspend fun mapToBuildResult(processResult: ProcessResult): BUILD_RESULT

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
      val id = processResult.stdOut.extractImageIdFromStdOut() ?: processResult.stdErr.extractImageIdFromStdOut()
      val tag = processResult.stdOut.extractImageTagFromStdOut() ?: processResult.stdErr.extractImageTagFromStdOut()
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
            imageId = output.extractImageIdFromStdOut(),
            imageTag = output.extractImageTagFromStdOut(),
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
          workDirectory = workingDirectory,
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

private const val SHA256 = "sha256:"
private const val SHORT_ID_LENGTH = 12

@ApiStatus.Experimental
fun DockerAgentDeploymentConfig.asDockerBuildCommandlineArgs(
  buildOptionsNormalization: (String) -> Array<String> = ParametersListParser::parseToArray
): List<String> = buildList {
  buildArgs?.forEach { envVar ->
    val name = envVar.name
    val value = envVar.normalizedValue
    // A missing or empty value yields a bare "--build-arg NAME", so docker takes the value from
    // its own environment.
    val assignment = value?.withStringBefore("=").orEmpty()
    addAll(listOf("--build-arg", name + assignment))
  }
  customBuildOptions?.forEach {
    // Each custom option string may expand to several arguments, e.g. "--no-cache --pull" gives
    // two entries.
    addAll(buildOptionsNormalization(it))
  }
  file?.path?.let {
    add("-f")
    add(it)
  }
  imageTags?.forEach {
    add("-t")
    add(it)
  }
  // With no custom context folder the current directory "." is the build context.
  add(customContextFolder?.path ?: ".")
}.toList()

private val DockerEnvVar.normalizedValue: String?
  get() = value?.nullize()?.let {
    if (it.startsWith("$")) {
      when {
        it.startsWith("\${") && it.endsWith("}") -> it
        else -> {
          val name = it.removePrefix("\$env:").removePrefix("$")
          "\${$name}"
        }
      }
    }
    else {
      it
    }
  }

private fun List<String>.extractImageTagFromStdOut(): String? {
  // The chunks are joined with no separator first, so a line split across two chunks is whole
  // again before splitting on newlines.
  val lines = joinToString("").split("\n")
  // output for Run Configuration, in case of missing backend:
  // You are using Docker Desktop without a configured backend. Using default build driver
  // Dockerfile-based cli from Run Config:
  // Successfully built <id>
  // Successfully tagged <tag>

  // output for Run Configuration
  // #36 naming to <registry>/<image>:latest done # Grpc DockerBuilder
  // or
  // #36 naming to docker.io/library/<tag> done # Http DockerBuilder

  // output for Docker Compose processing Dockerfile step:
  // => => naming to docker.io/library/<image>
  // Successfully tagged <tag>

  fun fallback(): String? {
    return lines.lastOrNullWithPrefixWithoutPrefix("Successfully tagged")?.trim() // Docker output
  }

  // BuildKit "naming to" lines win. The "Successfully tagged" line of the classic builder is used
  // only when none is found.
  val tagOutLines = lines.lastOrNull { it.contains("naming to") } ?: return fallback()
  val tagLineParts = tagOutLines.split(" ")
  // Only tags under docker.io/library/ are picked up here. Other registries fall back to the
  // classic output.
  val tag = tagLineParts.firstOrNullWithPrefixWithoutPrefix(TAG_PREFIX) ?: return fallback()
  // A tag without a version gets ":latest", e.g. "app" becomes "app:latest".
  return if (tag.contains(":")) tag else "$tag:latest"
}

fun List<String>.extractImageIdFromStdOut(): String? {
  val stdOutString = joinToString("")
  val lines = stdOutString.split("\n")
  // output for Run Configuration:
  // #34 writing image sha256:686602c73a4610c22814eb0ce8afe6da40fb64cef9da29bf304dc33d1707751c done  # Grpc DockerBuilder
  // #34 sha256:387f6090ac09d4d562501937b55898db99d16e1af7a63b19959a3e9e9f03a83a 84.45kB / 1.95MB 0.1s done  # Grpc DockerBuilder
  // #34 sha256:7273133892dd40a2459e932d04f7393f4161b8ce010bedc5dfff53c6878f8b8e done  # Http DockerBuilder

  // output for Run Configuration, in case of missing backend:
  // You are using Docker Desktop without a configured backend. Using default build driver
  // Dockerfile-based cli from Run Config:
  // Successfully built <id>
  // Successfully tagged <tag>

  // output for Docker Compose processing Dockerfile step:
  // => => writing image sha256:686602c73a4610c22814eb0ce8afe6da40fb64cef9da29bf304dc33d1707751c
  // Successfully tagged <tag>
  val fullId: String? = lines.lastOrNull { it.contains("writing image") }
                          ?.split(" ")
                          ?.firstOrNullWithPrefixWithoutPrefix(SHA256)
                          ?.trim()
                        ?: lines.lastOrNullWithPrefixWithoutPrefix("Successfully built")?.trim() // Docker output
                        ?: lines.lastOrNull { it.contains("exporting manifest list") }?.split(" ")?.firstOrNullWithPrefixWithoutPrefix(SHA256)
                        ?: lines.lastOrNullSha256Line()

  // Gives the short 12-character id. An id shorter than 12 characters makes substring throw.
  return fullId?.substring(0, SHORT_ID_LENGTH)
}

private const val TAG_PREFIX = "docker.io/library/"

private fun List<String>.lastOrNullSha256Line(): String? = lastOrNull { it.isNotEmpty() && it.trim().matchesSha256FormatOrNull() }?.trim()

/**
 * Accepts any lowercase letter, not only a to f, so this is looser than strict hex.
 */
private fun String.matchesSha256FormatOrNull(): Boolean = length == 64 && all { it in '0'..'9' || it in 'a'..'z' }

private fun List<String>.lastOrNullWithPrefixWithoutPrefix(prefix: String): String? = lastOrNull { it.startsWith(prefix) }?.removePrefix(prefix)

private fun List<String>.firstOrNullWithPrefixWithoutPrefix(prefix: String): String? = firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix)
