/*
 * Reads a compose container's project, service, tool version and config file paths from its
 * labels. On Windows it maps relative and WSL-mounted file paths to local ones. It also finds
 * compose files on disk, works out project names and working directories, and escapes dollar signs
 * for compose. Through the CLI it runs compose commands and fetches the merged config. That config
 * is fetched in two calls: the first lists the profiles, and the second enables all of them and
 * parses the output as a V2 configuration.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v1.DockerComposeServiceV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2
import java.io.File
import java.io.FileNotFoundException
import java.io.IOError
import java.io.IOException
import java.io.StringReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.NonNls
import org.slf4j.LoggerFactory

const val COMPOSE_SERVICE_LABEL_KEY = "com.docker.compose.service"
const val COMPOSE_PROJECT_LABEL_KEY = "com.docker.compose.project"
const val COMPOSE_FILES_LABEL_KEY = "com.docker.compose.project.config_files"
const val COMPOSE_WORKING_DIR_LABEL_KEY = "com.docker.compose.project.working_dir"

const val DOCKER_COMPOSE_VERSION_LABEL_KEY = "com.docker.compose.version"
const val PODMAN_COMPOSE_VERSION_LABEL_KEY = "io.podman.compose.version"

private const val HTTP_URL_SCHEMA = "http://"
private const val HTTPS_URL_SCHEMA = "https://"
private const val TCP_URL_SCHEMA = "tcp://"

private val COMMA_REGEX = ",".toRegex()

fun String.fixApiUrlSchema(): String = when {
  startsWith(HTTP_URL_SCHEMA) -> TCP_URL_SCHEMA + substring(HTTP_URL_SCHEMA.length)
  startsWith(HTTPS_URL_SCHEMA) -> TCP_URL_SCHEMA + substring(HTTPS_URL_SCHEMA.length)
  else -> this
}

@ApiStatus.Experimental
suspend fun DockerComposeData.execComposeCommand(
  cli: DockerCli,
  vararg args: String
) {
  // Files that nullize turns into null are skipped, and each remaining path becomes a "-f path"
  // pair in the order of the set.
  val fileArgs = files.mapNotNull { it.toString().nullize() }.flatMap { listOf("-f", it.toString()) }.toTypedArray()
  // Builds "compose -f a -f b -p project args..." and waits for the process to finish, without
  // looking at its result.
  cli.execAsync(listOf("compose", *fileArgs, "-p", project, *args)).await()
}

fun DockerAgentContainer.getComposeData(): DockerComposeData? {
  val labels = containerLabels
  // A container missing either the project or the service label is not treated as part of a
  // compose project.
  val project = labels[COMPOSE_PROJECT_LABEL_KEY] ?: return null
  val service = labels[COMPOSE_SERVICE_LABEL_KEY] ?: return null

  // The Docker label is tried before the Podman one, and the first one whose value Version.from
  // parses wins. If neither gives a version, the function returns null.
  val composeVersion = listOf(
    DOCKER_COMPOSE_VERSION_LABEL_KEY to ::DockerComposeVersion,
    PODMAN_COMPOSE_VERSION_LABEL_KEY to ::PodmanComposeVersion
  ).firstNotNullOfOrNull { (versionLabelKey, versionBuilder) ->
    labels[versionLabelKey]
      ?.let(Version::from)
      ?.run(versionBuilder)
  }
  ?: return null

  // A missing label gives an empty string, which getComposeFilePath still puts in front of
  // relative names.
  val workingDir = labels[COMPOSE_WORKING_DIR_LABEL_KEY].orEmpty()
  // The label holds comma-separated names, each resolved against the working dir; with no label
  // the list is empty, and toSet drops duplicate paths.
  val files = labels[COMPOSE_FILES_LABEL_KEY]
    ?.split(COMMA_REGEX)
    ?.map { file -> getComposeFilePath(file, workingDir) }
    .orEmpty()
  return DockerComposeData(
    service = service,
    project = project,
    workingDir = workingDir,
    files = files.asSequence().map { Paths.get(it) }.toSet(),
    version = composeVersion
  )
}

/**
 * Off Windows, absolute paths are kept and relative ones are joined to the working dir, e.g.
 * "/home/u/p" plus "a.yml" gives "/home/u/p/a.yml". On Windows, WSL "/mnt/" paths are first mapped
 * to drive paths.
 */
private fun getComposeFilePath(originPath: String, workingDirPath: String): String {
  if (Platform.isWindows()) {
    if (isWindowsAbsolutePath(originPath)) return originPath
    // If the path has no single drive letter after the prefix, such as "/mnt/cd/x", the original
    // path is kept.
    if (originPath.startsWith(WSL_MNT_ROOT)) return getWindowsPath(originPath) ?: originPath
    return "$workingDirPath${File.separatorChar}$originPath".toSystemDependentName()
  }
  return if (File(originPath).isAbsolute) originPath else "$workingDirPath${File.separatorChar}$originPath".toSystemIndependentName()
}

private const val WSL_MNT_ROOT = "/mnt/"

/**
 * Only a single letter right after "/mnt/", followed by '/' or the end of the string, counts as a
 * drive. For example, "/mnt/c/Users/x" becomes "C:" plus "/Users/x", with separators switched to
 * the platform's, and "/mnt/c" becomes "C:".
 */
private fun getWindowsPath(wslPath: String): String? {
  val driveLetterIndex = WSL_MNT_ROOT.length
  if (driveLetterIndex < wslPath.length && wslPath[driveLetterIndex].isLetter()) {
    return if (driveLetterIndex + 1 >= wslPath.length || wslPath[driveLetterIndex + 1] == '/') {
      (wslPath[driveLetterIndex].uppercaseChar() + ":" + wslPath.substring(driveLetterIndex + 1))
        .replace('/', File.separatorChar).replace('\\', File.separatorChar)
    }
    else null
  }
  return null
}

fun ComposeVersion.isComposeFilesLabelSupported() =
  when (this) {
    // Docker compose files label is supported from v1.25.0
    is DockerComposeVersion -> version.isComposeFilesLabelSupported()
    // Podman compose files label supported from the beginning
    is PodmanComposeVersion -> true
  }

/**
 * Compares version numbers, so 1.24.x gives false and 1.25.0 or higher gives true.
 */
fun Version.isComposeFilesLabelSupported() = this >= Version(1, 25, 0)

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(string: String?) = string?.replace("\\$".toRegex(), "\\$\\$")

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(envs: Map<String, String>?): Map<String?, String?>? =
  envs?.mapKeys { escapeDollarSigns(it.key) }?.mapValues { escapeDollarSigns(it.value) }

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(command: Array<String>?): Array<String?>? = command?.map { arg -> escapeDollarSigns(arg) }?.toTypedArray()

@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathNames: List<String>): List<Path> {
  // The list must not be empty; an empty one throws IllegalArgumentException.
  if (configurationPathNames.isEmpty()) throw IllegalArgumentException("Configuration path name list must not be empty")
  val mainConfigurationPathname = configurationPathNames[0]
  // If the first entry is a directory, the remaining entries are ignored. Otherwise the first file
  // is kept without an existence check, and the extra files are kept only if they exist.
  return if (Files.isDirectory(Paths.get(mainConfigurationPathname))) {
    findDockerComposeConfigurationFiles(mainConfigurationPathname)
  }
  else {
    listOf(Paths.get(mainConfigurationPathname)) + configurationPathNames.drop(1).map { Paths.get(it) }.filter { Files.exists(it) }
  }
}

@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathname: String): List<Path> =
  Paths.get(configurationPathname).let { path ->
    if (Files.isDirectory(path)) {
      val configurationPath = findDockerComposeConfigurationPath(path)
      val overrideConfiguration = configurationPath.resolveSibling(DOCKER_COMPOSE_OVERRIDE_FILENAME)
      if (Files.isRegularFile(overrideConfiguration)) {
        listOf(configurationPath, overrideConfiguration)
      }
      else {
        listOf(configurationPath)
      }
    }
    else if (Files.isRegularFile(path)) {
      listOf(path)
    }
    else {
      throw FileNotFoundException("Neither folder nor file \"$path\" exists")
    }
  }

val DOCKER_COMPOSE_SUPPORTED_FILENAMES = listOf("docker-compose.yml", "docker-compose.yaml")

/**
 * "docker-compose.yml" is checked before "docker-compose.yaml", and the first one that is a
 * regular file is used.
 */
@Throws(FileNotFoundException::class)
private fun findDockerComposeConfigurationPath(folder: Path): Path =
  DOCKER_COMPOSE_SUPPORTED_FILENAMES
    .map(folder::resolve)
    .firstOrNull(Files::isRegularFile)
  ?: throw FileNotFoundException("""
      Can't find a suitable configuration file in this directory. 
      Supported filenames: ${DOCKER_COMPOSE_SUPPORTED_FILENAMES.joinToString(", ")}
    """.trimIndent())

@NonNls
private val DOCKER_COMPOSE_OVERRIDE_FILENAME = "docker-compose.override.yml"

@NonNls
private val DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default"

/**
 * The project name is the parent folder of the absolute path, e.g.
 * "/home/u/app/docker-compose.yml" gives "app". A file with no parent name, such as one at the
 * root, gives "default".
 */
fun getDockerComposeProjectName(composeFilePath: Path): String = composeFilePath.toAbsolutePath()
    .parent
    ?.fileName
    ?.toString()
    ?: DEFAULT_DOCKER_COMPOSE_PROJECT_NAME

/**
 * Uses the first file's parent directory, or null for an empty list. If toAbsolutePath throws
 * IOError, it falls back to the relative path's parent, which may be null.
 */
fun getDockerComposeDefaultWorkDir(configurationFilePaths: List<Path>): Path? = configurationFilePaths
  .firstOrNull()
  ?.let { mainConfigurationFilePath ->
    try {
      mainConfigurationFilePath.toAbsolutePath().parent
    }
    catch (e: IOError) {
      mainConfigurationFilePath.parent
    }
  }


@NonNls
const val COMPOSE_PROJECT_NAME_ENV_VAR = "COMPOSE_PROJECT_NAME"

fun getEffectiveDockerComposeProjectName(projectName: String?,
                                         configurationFilePaths: List<Path>,
                                         envs: Map<String, String>?) =
  getEffectiveDockerComposeProjectName(projectName, getDockerComposeDefaultWorkDir(configurationFilePaths), envs)

/**
 * The explicit name comes first, then the COMPOSE_PROJECT_NAME entry, then the work dir's folder
 * name; the result is null when none is available.
 */
fun getEffectiveDockerComposeProjectName(projectName: String?,
                                         workDir: Path? ,
                                         envs: Map<String, String>?) =
  projectName
  ?: envs?.get(COMPOSE_PROJECT_NAME_ENV_VAR)
  ?: workDir?.fileName?.toString()

/**
 * Check if a path is a path to a Docker volume, not a local file or a directory path.
 */
fun isDockerComposeNamedVolumeBind(bindPath: String): Boolean {
  // For example, "data" counts as a volume name, while "./data", "/data", "~/data", a blank string
  // and, on Windows, "C:\data" do not.
  val path = bindPath.trim()
  if (path.isEmpty()) return false
  if (isWindowsAbsolutePath(path)) return false
  return !path.startsWith("/") && !path.startsWith("~") && !path.startsWith(".")
}

/**
 * This is always false off Windows, so Windows drive paths are only recognized there.
 */
private fun isWindowsAbsolutePath(path: String): Boolean =
  Platform.isWindows() && path.isNotEmpty() && File(path).isAbsolute

suspend fun DockerCli.composeConfig(
  files: Collection<String>,
  workingDir: String? = null,
  additionalOptions: Array<String> = emptyArray()
): DockerComposeConfigurationV2 {
  val fileParams = files.flatMap { listOf("-f", it) }.toTypedArray()
  // The first call only lists the profile names defined across the given files.
  val profileExec = execAsyncWithResult(listOf("compose", *fileParams, "config", "--profiles"), workDirectory = workingDir).await()

  // A failed listing does not stop the call: it is logged, and the config is requested without any
  // profile flags.
  val useProfiles = profileExec.exitCode == 0
  if (!useProfiles) {
    val logger = LoggerFactory.getLogger(DockerComposeData::class.java)
    logger.warn("The command ${this.exePath} ${listOf("compose", *fileParams, "config", "--profiles")} returned non-zero exit code ${profileExec.exitCode}" +
                "stderr:\n${profileExec.stdErr.joinToString(" ")}")
  }

  // The stdout chunks are joined and split into lines, and each non-blank name becomes "--profile
  // name", so every listed profile is enabled in the second call.
  val profileParameters = if (useProfiles)
    profileExec.stdOut
      .joinToString("")
      .lines()
      .filter { it.isNotBlank() }
      .flatMap { listOf("--profile", it) }
  else
    emptyList()

  // Profile flags go before "config" and the caller's options after it. A non-zero exit throws
  // IOException with stderr joined by spaces.
  val execResult = execAsyncWithResult(listOf("compose", *fileParams, *(profileParameters.toTypedArray()), "config", *additionalOptions), workDirectory = workingDir).await()
  if (execResult.exitCode != 0) {
    throw IOException(execResult.stdErr.joinToString(" "))
  }
  else {
    // The output is always parsed as a V2 configuration with the shared deserializer's mapper,
    // whatever format the input files use.
    return DockerComposeDeserializer.mapper.readValue(StringReader(execResult.stdOut.joinToString("")),
                                                      object : TypeReference<DockerComposeConfigurationV2>() {})
  }
}

/**
 * The visitor dispatches on the concrete configuration class and returns that version's services
 * map, typed as the common base.
 */
fun DockerComposeConfiguration.getServices(): Map<String, DockerComposeServiceBase> =
  accept(object : DockerComposeConfiguration.Visitor<Map<String, DockerComposeServiceBase>> {
    override fun visit(configuration: DockerComposeConfigurationV1): Map<String, DockerComposeServiceV1> = configuration.services
    override fun visit(configuration: DockerComposeConfigurationV2): Map<String, DockerComposeServiceV2> = configuration.services
  })

fun DockerComposeConfiguration.getServiceNames(): Set<String> =
  getServices().keys
