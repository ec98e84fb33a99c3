/*
 * Collects Docker connection settings, compose files, a project name, an env file and extra
 * environment variables through chained setters, then turns them into a CommandLineData with the
 * leading docker compose options, working directory, PTY options and environment. Each setter
 * stores its value and returns thisBuilder, so a subclass gets its own type back while chaining.
 * Subclasses implement build() and call buildCommandLineBeginning, then add their own arguments,
 * which can include subcommandOptions. Setters may run in any order, but only values set before
 * buildCommandLineBeginning runs reach the command line.
 */
package com.intellij.docker.agent.cli.compose

import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.Platform
import org.slf4j.LoggerFactory
import java.nio.file.Path

abstract class AbstractDockerComposeCmdCliBuilder<T : AbstractDockerComposeCmdCliBuilder<T>> {

  /**
   * The self-typed instance every setter returns, so that chained calls keep the concrete subclass
   * type.
   */
  protected abstract val thisBuilder: T

  private var dockerHost: String? = null
  private var dockerTlsVerify: String? = null
  private var dockerCertPath: String? = null
  private var composeConvertWindowsPaths: Boolean = false
  private var environment: MutableMap<String, String>? = null

  private var projectName: String? = null
  private var paths: List<Path>? = null
  private var envPath: String? = null

  fun withDockerHost(dockerHost: String): T {
    return thisBuilder.apply {
      this.dockerHost = dockerHost
    }
  }

  fun withDockerTlsVerify(dockerTlsVerify: String): T {
    return thisBuilder.apply {
      this.dockerTlsVerify = dockerTlsVerify
    }
  }

  fun withDockerCertPath(dockerCertPath: String): T {
    return thisBuilder.apply {
      this.dockerCertPath = dockerCertPath
    }
  }

  fun withComposeConvertWindowsPaths(composeConvertWindowsPaths: Boolean): T {
    return thisBuilder.apply {
      this.composeConvertWindowsPaths = composeConvertWindowsPaths
    }
  }

  /**
   * The first call copies envs, or starts an empty map when envs is null. Later calls merge envs
   * in, and a repeated key takes the newer value. A null envs on a later call changes nothing.
   */
  fun withEnvironment(envs: Map<String, String>?): T {
    return thisBuilder.apply {
      if (environment == null) {
        environment = envs?.toMutableMap() ?: mutableMapOf()
      }
      else if (envs != null) {
        environment!!.putAll(envs)
      }
    }
  }

  /**
   * Creates the map on first use. Setting the same key again replaces its earlier value.
   */
  fun withEnvironment(key: String, value: String): T {
    return thisBuilder.apply {
      if (environment == null) {
        environment = mutableMapOf()
      }
      environment!![key] = value
    }
  }

  /**
   * The list is copied, so later changes to the caller's list do not affect the command line.
   */
  fun withFiles(paths: List<Path>): T {
    return thisBuilder.apply {
      this.paths = paths.toList()
    }
  }

  fun withProjectName(projectName: String?): T {
    return thisBuilder.apply {
      this.projectName = projectName.nullize()
    }
  }

  fun withEnvFile(path: String?): T {
    return thisBuilder.apply {
      envPath = path
    }
  }

  protected var subcommandOptions: List<String>? = null
    private set

  fun withSubcommandOptions(options: List<String>?): T {
    return thisBuilder.apply {
      subcommandOptions = options?.toList()
    }
  }

  /**
   * Uses the directory of the first compose file. It is null when there are no files or the first
   * path has no parent.
   */
  private fun getWorkDirPath(): Path? {
    return paths?.firstOrNull()?.parent
  }

  abstract fun build(): CommandLineData

  protected fun buildCommandLineBeginning(
    isDockerForWinFixRequired: Boolean = false,
    ptyOptions: DockerComposeLocalPtyOptions? = defaultDockerComposePtyOptions(),
  ): CommandLineData {
    val commandLineBuilder = CommandLineData()
    commandLineBuilder.withWorkDirectory(getWorkDirPath()?.toString())
    commandLineBuilder.withPtyOptions(ptyOptions)

    // Options are added in a fixed order: --env-file, then one -f per file in list order, then -p.
    // For example, files a.yml and b.yml with project x give "-f a.yml -f b.yml -p x". A null or
    // empty env file path adds nothing.
    envPath.nullize()?.let { e ->
      commandLineBuilder.addParameters("--env-file", e)
    }
    paths?.forEach { path ->
      commandLineBuilder.addParameters("-f", path.toString())
    }
    projectName?.let { p ->
      commandLineBuilder.addParameters("-p", p)
    }

    // When this branch is taken, the host, TLS verify and cert path variables are all left unset
    // together.
    if (isDockerForWinFixRequired && isDockerForWin()) {
      LOG.debug("Skip setting $DOCKER_HOST_ENV_VAR=${this.dockerHost} environment variable due to \"OSError: [Errno 9] Bad file descriptor\" error in `docker-compose up` command")
    }
    else {
      dockerHost?.let { h ->
        commandLineBuilder.withEnvironment(DOCKER_HOST_ENV_VAR, h)
      }
      dockerTlsVerify?.let { t ->
        commandLineBuilder.withEnvironment(DOCKER_TLS_VERIFY_ENV_VAR, t)
      }
      dockerCertPath?.let { c ->
        commandLineBuilder.withEnvironment(DOCKER_CERT_PATH_ENV_VAR, c)
      }
    }

    // The user environment map is added after this. A value in that map for the same key is only
    // logged, not removed.
    if (composeConvertWindowsPaths) {
      commandLineBuilder.withEnvironment(COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR, "1")
    }

    // The connection variables are dropped from the user map, so it cannot override the values set
    // from the builder's fields.
    val filteredEnvironment = environment?.filterKeys { key ->
      key !in setOf(DOCKER_HOST_ENV_VAR, DOCKER_TLS_VERIFY_ENV_VAR, DOCKER_CERT_PATH_ENV_VAR)
    }
    filteredEnvironment?.get(COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR)?.let {
      LOG.debug("Using COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR=$it passed from user environment variables")
    }
    // A null or empty user map leaves the parent environment type at its default.
    if (filteredEnvironment != null && filteredEnvironment.isNotEmpty()) {
      // Disabling parent env variables inheritance
      commandLineBuilder.withEnvironment(filteredEnvironment)
      commandLineBuilder.withParentEnvironmentType(CommandLineData.ParentEnvironmentType.NONE)
    }

    return commandLineBuilder
  }

  private fun isDockerForWin(): Boolean {
    if (Platform.isWindows()) {
      val host = dockerHost?.trim()
      val isUnixSocket = host?.endsWith("localhost:2375") == true || host?.endsWith("127.0.0.1:2375") == true
      return isUnixSocket && dockerTlsVerify == null && dockerCertPath == null
    }
    return false
  }

  companion object {
    @JvmStatic
    protected val DEFAULT_TIMEOUT_SECONDS: Int = 10

    private const val DOCKER_HOST_ENV_VAR: String = "DOCKER_HOST"
    private const val DOCKER_TLS_VERIFY_ENV_VAR: String = "DOCKER_TLS_VERIFY"
    private const val DOCKER_CERT_PATH_ENV_VAR: String = "DOCKER_CERT_PATH"
    private const val COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR: String = "COMPOSE_CONVERT_WINDOWS_PATHS"

    private val LOG = LoggerFactory.getLogger(AbstractDockerComposeCmdCliBuilder::class.java)
  }
}
