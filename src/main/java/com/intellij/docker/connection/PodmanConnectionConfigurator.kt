/*
 * Plugs Podman into the Docker connection configurator by passing every CLI, agent-config and
 * connection-hint request to the PodmanService singleton. The editors come as a pair: a connection
 * editor seeded with the cached executable path, and an executable editor whose callback refreshes
 * the connection combo box. The top-level property keeps the chosen system connection name in the
 * configuration's contributedData map under a fixed key.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.AlternativeContainerCliConnection
import com.intellij.docker.agent.DefaultDockerCliConnection
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerCliConnectionHint
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.podmanConnectionEnvs
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.podman.PodmanConfigurationData
import com.intellij.docker.podman.PodmanInstanceConnection
import com.intellij.docker.podman.PodmanService
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.SystemInfo
import kotlinx.coroutines.CoroutineScope

class PodmanConnectionConfigurator : DockerConnectionConfigurator, DockerConnectionConfigurator.Beta {
  override val id: String = ID
  override val label: String
    get() = DockerBundle.message("PodmanConnectionConfigurator.podman.label")
  /**
   * The Docker CLI and the compose CLI come from the same service call. The compose creator relies
   * on that result also being a CliExecutor.
   */
  override val dockerCliCreator: (suspend (DockerCloudConfiguration) -> DockerCli) = {
    PodmanService.getInstance().getDockerCompatibleCli(it)
  }
  override val dockerComposeCliCreator: (suspend (DockerCloudConfiguration) -> CliExecutor)? = {
    PodmanService.getInstance().getDockerCompatibleCli(it) as CliExecutor
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    return PodmanService.getInstance().getDockerAgentConfig(config)
  }

  /**
   * The when is exhaustive over the two shown connection kinds. A direct connection uses the
   * default Docker CLI setup. A named system connection gets environment variables derived from
   * its connection name.
   */
  override fun getDockerCliConnectionHint(config: DockerCloudConfiguration): DockerCliConnectionHint {
    return when (val podmanConnectionConfiguration = PodmanService.getInstance().getConnectionConfiguration(config)) {
      PodmanInstanceConnection.Direct -> {
        DefaultDockerCliConnection
      }
      is PodmanInstanceConnection.SystemConnection -> {
        AlternativeContainerCliConnection(podmanConnectionEnvs(podmanConnectionConfiguration.connectionName))
      }
    }
  }

  override suspend fun createEditors(context: DockerConnectionConfigurator.ConfiguratorContext): DockerConnectionConfigurator.ContributedEditors? {
    val localPodmanExecutablePath = PodmanService.getInstance().getCachedPodmanExecutablePath()
    val editor1 = PodmanConnectionEditor(context.coroutineScope, localPodmanExecutablePath)
    val editor: DockerConnectionConfigurator.ContributedEditor = editor1
    // The callback passes each new executable setting, which may be null, to the connection
    // editor. That way the list of Podman connections follows the chosen executable.
    val editor1Executable = instantiatePodmanConnectionExecutableEditor(context.coroutineScope) {
      editor1.updatePodmanConnectionsComboBox(it)
    }
    return DockerConnectionConfigurator.ContributedEditors(editor, editor1Executable)
  }

  override fun isEditorModified(
    editor: SettingsEditor<DockerCloudConfiguration>,
    baseline: DockerCloudConfiguration
  ): Boolean {
    // Only a PodmanConnectionEditor is compared with the baseline. Any other editor type is
    // reported as unmodified.
    return (editor as? PodmanConnectionEditor)?.isModified(baseline) ?: false
  }

  companion object {
    const val ID: String = "podman"
  }
}

const val PODMAN_EXECUTABLE = "PodmanConnectionConfigurator.PodmanExecutable"
const val SYSTEM_CONNECTION_NAME = "PodmanConnectionConfigurator.PodmanConnectionName"

/**
 * The platform-specific file name is used when no explicit executable path is configured.
 */
val PODMAN_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "podman.exe" else "podman"

/**
 * Reading gives null when contributedData is null or the key is absent. Writing null removes the
 * key. If contributedData itself is null, both kinds of write do nothing.
 */
var DockerCloudConfiguration.storedPodmanConnectionName: String?
  get() = contributedData?.get(SYSTEM_CONNECTION_NAME) as String?
  set(value) {
    if (value != null) {
      contributedData?.put(SYSTEM_CONNECTION_NAME, value)
    }
    else {
      contributedData?.remove(SYSTEM_CONNECTION_NAME)
    }
  }

internal suspend fun instantiatePodmanConnectionExecutableEditor(
  coroutineScope: CoroutineScope,
  onPodmanExecutableSettingsChanged: (String?) -> Unit): PodmanConnectionExecutableEditor {
  val podmanApi = PodmanService.getInstance()
  // The data is looked up for a fresh default configuration, not the one being edited. If no data
  // or CLI is found, the editor starts with an empty path.
  val config = DockerCloudConfiguration()
  val data = podmanApi.getPodmanConfigurationData(config)
  return PodmanConnectionExecutableEditor(coroutineScope, data?.podmanCli?.exePath ?: "", onPodmanExecutableSettingsChanged)
}

/**
 * Fetches the Podman configuration data for this configuration, failing if the Podman executable could not be located.
 */
internal suspend fun DockerCloudConfiguration.getMandatoryPodmanConfigurationData(): PodmanConfigurationData {
  val podmanApi = PodmanService.getInstance()
  // checkNotNull throws IllegalStateException with this message when the service returns null.
  return checkNotNull(podmanApi.getPodmanConfigurationData(this)) {
    "Podman executable could not be located"
  }
}
