/*
 * Holds the persisted settings for one Docker connection (API URL, certificates, executable paths,
 * path mappings and configurator id) and turns them into connection configs, CLI executors and
 * agents. Most operations look up a DockerConnectionConfigurator by customConfiguratorId, let it
 * supply a result, and fall back to the stored apiUrl and certificatesPath or a default executor
 * when it supplies none. Companion helpers classify a configuration as local or WSL and build
 * platform defaults. updateBinaryPaths settles autoDetectExePaths the first time it runs.
 */
package com.intellij.docker

import com.intellij.docker.DockerCloudConfiguration.Companion.hasDefaultLocalConnectionConfig
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerCliConnectionHint
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.ExplicitDockerCliConnection
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.loadDockerConnectionDefaults
import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.cli.DockerComposeCli
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.tryFindExePath
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.remoteServer.util.CloudConfigurationBase
import com.intellij.util.PathMappingSettings
import com.intellij.util.xmlb.annotations.AbstractCollection
import com.intellij.util.xmlb.annotations.MapAnnotation
import com.intellij.util.xmlb.annotations.Property
import org.jetbrains.annotations.ApiStatus

class DockerCloudConfiguration : CloudConfigurationBase<DockerCloudConfiguration>() {
  companion object {
    const val DEFAULT_UNIX_SOCK: String = "unix:///var/run/docker.sock"
    const val DEFAULT_WIN_PIPE: String = "npipe:////./pipe/docker_engine"

    @JvmStatic
    @ApiStatus.Internal
    fun DockerCloudConfiguration.hasLocalConnectionConfig(): Boolean {
      // The URL-based check runs first, so a TCP or id-less configuration pointing at a socket or
      // pipe counts as local before the id switch. Unrecognized ids log an error and are treated
      // as not local.
      if (hasDefaultLocalConnectionConfig()) return true
      return when (customConfiguratorId) {
        "podman" -> true
        "minikube" -> true
        "DockerColimaConnectionConfigurator" -> true
        "DockerSshConnectionConfigurator" -> false
        "DockerWslConnectionConfigurator" -> false
        else -> {
          logger<DockerCloudConfiguration>().error("Unknown configurator ${customConfiguratorId}")
          false
        }
      }
    }

    @ApiStatus.Internal
    fun DockerCloudConfiguration.isWsl(): Boolean {
      return this.customConfiguratorId == "DockerWslConnectionConfigurator"
    }

    @ApiStatus.Internal
    fun DockerCloudConfiguration.hasDefaultLocalConnectionConfig(): Boolean {
      return when (customConfiguratorId) {
        "DockerDefaultConnectionConfigurator" -> true
        "DockerTcpConnectionConfigurator", null -> apiUrl.startsWith("unix") ||
                                                   apiUrl.startsWith("npipe")
        else -> false
      }
    }

    @JvmStatic
    fun createDefault(): DockerCloudConfiguration {
      return DockerCloudConfiguration().apply {
        // Starting with true means updateBinaryPaths replaces the executable paths instead of
        // deciding whether to keep user values.
        autoDetectExePaths = true
        val info = createDefaultConnectionInfo()
        // The destructuring order matches the DockerConnectionInfo constructor used elsewhere: the
        // API URL first, then the certificates path.
        val (defaultApiUrl, defaultCertificatesPath) = info
        customConfiguratorId = "DockerDefaultConnectionConfigurator"
        apiUrl = defaultApiUrl
        certificatesPath = defaultCertificatesPath
      }
    }

    private fun createDefaultConnectionInfo(): DockerConnectionInfo {
      // Loaded defaults win. Only when none are found does the code choose the named pipe on
      // Windows or the unix socket elsewhere, both without certificates.
      val dockerConnectionHint = loadDockerConnectionDefaults()
      if (dockerConnectionHint != null) {
        return dockerConnectionHint
      }
      return if (SystemInfo.isWindows) DockerConnectionInfo(DEFAULT_WIN_PIPE, null)
      else DockerConnectionInfo(DEFAULT_UNIX_SOCK, null)
    }

    /**
     * Mac and Windows each get their platform default mapping. Any other OS gets an empty list.
     */
    private fun createDefaultMappings(): List<DockerPathMappingImpl> {
      val result = ArrayList<DockerPathMappingImpl>()
      if (SystemInfo.isMac) {
        result.add(DockerPathMappingImpl.createMacDefaults())
      }
      if (SystemInfo.isWindows) {
        result.add(DockerPathMappingImpl.createWinDefaults())
      }
      return result
    }

  }

  /**
   * Transient keeps the cache out of serialized state. dropCache relies on this field always
   * holding a ClearableUserDataHolder.
   */
  @Transient
  @ApiStatus.Internal
  val cache: UserDataHolderEx = ClearableUserDataHolder()

  @set:ApiStatus.Internal
  var apiUrl: String = ""

  @set:ApiStatus.Internal
  var certificatesPath: String? = ""

  @set:ApiStatus.Internal
  var connected: Boolean = false

  /**
   * Null means not yet decided. updateBinaryPaths turns it into true or false on its first run.
   */
  @set:ApiStatus.Internal
  var autoDetectExePaths: Boolean? = null

  @set:ApiStatus.Internal
  var dockerExePath: String? = null

  @set:ApiStatus.Internal
  var dockerComposeExePath: String? = null

  @get:AbstractCollection
  @set:ApiStatus.Internal
  var pathMappings: List<DockerPathMappingImpl> = createDefaultMappings()

  @ApiStatus.ScheduledForRemoval
  @Deprecated("IDEA-300668")
  var machine: String? = null

  @get:MapAnnotation(surroundWithTag = false, keyAttributeName = "contributedKey", surroundKeyWithTag = false)
  @get:Property(surroundWithTag = false)
  @ApiStatus.Internal
  var contributedData: MutableMap<String, String>? = LinkedHashMap()

  @set:ApiStatus.Internal
  var customConfiguratorId: String? = null

  /**
   * The configurator is looked up again on every read. The result is null when there is no id, no
   * matching configurator, or no creator. Otherwise the configurator's function is wrapped so that
   * it receives this configuration.
   */
  internal val cliProcessCreator: (suspend (GeneralCommandLine) -> Process)?
    get() {
      val configurator = customConfiguratorId?.let { DockerConnectionConfigurator.findById(it) }
      return configurator?.cliProcessCreator?.let { messageProvider ->
        val creator: suspend (GeneralCommandLine) -> Process = { commandLine -> messageProvider(this, commandLine) }
        return@let creator
      }
    }

  /**
   * Follows the same lookup-and-bind pattern as cliProcessCreator, with the optional project
   * passed through.
   */
  internal val pathMapper: ((Project?) -> PathMappingSettings?)?
    get() {
      val configurator = customConfiguratorId?.let { DockerConnectionConfigurator.findById(it) }
      return configurator?.pathMapper?.let { messageProvider ->
        return@let { p: Project? -> messageProvider.invoke(this, p) }
      }
    }

  @get:ApiStatus.Internal
  val cliConnectionHint: DockerCliConnectionHint
    get() {
      // When the configurator is missing or returns no hint, the code falls back to an explicit
      // connection built from the stored apiUrl and certificatesPath.
      val configurator = DockerConnectionConfigurator.findById(customConfiguratorId)
      return configurator?.getDockerCliConnectionHint(this) ?: ExplicitDockerCliConnection(DockerConnectionInfo(apiUrl, certificatesPath))
    }

  @Throws(ExternalToolException::class)
  suspend fun createConnectionConfig(): DockerAgentConfig {
    // A non-null configurator result overwrites apiUrl and certificatesPath, so later reads of
    // those fields see the resolved connection. Otherwise the stored values are returned
    // unchanged.
    val configurator = DockerConnectionConfigurator.findById(customConfiguratorId)
    val config = configurator?.configureConnection(this)
    if (config != null) {
      apiUrl = config.apiUrl
      certificatesPath = config.certificatesPath
    }
    return config ?: DockerAgentConfig.Impl(apiUrl, certificatesPath)
  }

  /**
   * Creates a [DockerCli] for connecting to the docker daemon.
   */
  internal suspend fun createDockerCli(): DockerCli {
    val configurator = customConfiguratorId?.let { DockerConnectionConfigurator.findById(it) }
    // A creator may return null. Execution then falls through to the default executor rather than
    // failing.
    configurator?.dockerCliCreator?.let { messageProvider ->
      val createdCliForConfigurator = messageProvider.invoke(this)
      if (createdCliForConfigurator != null) {
        return createdCliForConfigurator
      }
    }
    return DockerCliExecutor.create(this)
  }

  /**
   * Creates a [CliExecutor] for executing commands on the `docker compose` CLI.
   */
  @ApiStatus.Internal
  suspend fun createDockerComposeCli(): CliExecutor {
    val configurator = customConfiguratorId?.let { DockerConnectionConfigurator.findById(it) }
    // Uses the same fallback as createDockerCli: a null from the configurator's creator leads to
    // the default compose executor.
    configurator?.dockerComposeCliCreator?.let { messageProvider ->
      val executor = messageProvider.invoke(this)
      if (executor != null) {
        return executor
      }
    }
    return DockerComposeCli.createExecutor(this)
  }

  internal suspend fun locateCommand(command: String): String? {
    val configurator = customConfiguratorId?.let { DockerConnectionConfigurator.findById(it) }
    // A null path from the configurator's locator is not final. It falls through to the generic
    // search.
    configurator?.commandLocator?.let { messageProvider ->
      val path = messageProvider(this, command)
      if (path != null) {
        return path
      }
    }

    // The flag passed to tryFindExePath is true only for non-local configurations. The executor
    // used for probing reuses this configuration's cliProcessCreator, so probes launch through the
    // configurator.
    val preferSimpleCommand = !hasLocalConnectionConfig()
    return tryFindExePath(command, preferSimpleCommand) { exePath ->
      CliExecutor(exePath, emptyMap(), this.cliProcessCreator)
    }
  }

  internal fun dropCache() {
    (cache as ClearableUserDataHolder).clear()
  }
}

suspend fun DockerCloudConfiguration.createAgent(): DockerAgent {
  // The agent runs in a child of the shared main scope and is connected through
  // DockerAgentConnector before being returned.
  val dockerAgent = DockerAgent.createInstance(DockerMainCoroutineScopeHolder.getInstance().createChildScope())
  val connector = DockerAgentConnector(this, dockerAgent)
  connector.connect()
  return dockerAgent
}

/**
 * Sets [DockerCloudConfiguration.dockerExePath] and [DockerCloudConfiguration.dockerComposeExePath] to autodetected values.
 * After this function, [DockerCloudConfiguration.autoDetectExePaths] will not be null
 */
@ApiStatus.Internal
suspend fun DockerCloudConfiguration.updateBinaryPaths() {
  // An explicit false keeps user-chosen paths untouched. Both null and true proceed to detection.
  if (autoDetectExePaths == false) return
  val pathsProvider = DockerBinaryPathsProvider.getInstanceAsync()
  val dockerExe = pathsProvider.getDockerPathWithAutodetection(this)
  dockerExePath = dockerExe
  // Both fields receive the same detected docker path.
  dockerComposeExePath = dockerExe
  // The decision is made only once, while the flag is null. For a default local config,
  // autodetection stays on when both deprecated settings are null or blank, or when both equal the
  // detected values. For example, a deprecated docker path "/opt/docker" against a detected
  // "/usr/bin/docker" yields false. Every other config yields true.
  if (autoDetectExePaths == null) {
    autoDetectExePaths = if (hasDefaultLocalConnectionConfig()) {
      val deprecatedDockerPath = DockerSettings.getInstance().dockerPath
      val deprecatedComposePath = DockerSettings.getInstance().dockerComposePath
      (deprecatedDockerPath?.isBlank() != false && deprecatedComposePath?.isBlank() != false) ||
      (dockerExePath == deprecatedDockerPath && dockerComposeExePath == deprecatedComposePath)
    }
    else {
      true
    }
  }
}
