package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.withStringBefore
import org.jetbrains.annotations.ApiStatus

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
