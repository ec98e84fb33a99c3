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
import com.intellij.docker.podman.PodmanInstanceConnection
import com.intellij.docker.podman.PodmanService
import com.intellij.openapi.options.SettingsEditor

class PodmanConnectionConfigurator : DockerConnectionConfigurator, DockerConnectionConfigurator.Beta {
  override val id: String = ID
  override val label: String
    get() = DockerBundle.message("PodmanConnectionConfigurator.podman.label")
  override val dockerCliCreator: (suspend (DockerCloudConfiguration) -> DockerCli) = {
    PodmanService.getInstance().getDockerCompatibleCli(it)
  }
  /**
   * Compose reuses the Docker-compatible CLI. The cast throws ClassCastException if that CLI is
   * not a CliExecutor.
   */
  override val dockerComposeCliCreator: (suspend (DockerCloudConfiguration) -> CliExecutor)? = {
    PodmanService.getInstance().getDockerCompatibleCli(it) as CliExecutor
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    return PodmanService.getInstance().getDockerAgentConfig(config)
  }

  override fun getDockerCliConnectionHint(config: DockerCloudConfiguration): DockerCliConnectionHint {
    // The when is exhaustive over PodmanInstanceConnection. A direct connection uses the default
    // CLI setup, while a system connection passes environment variables built from its connection
    // name.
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
    // Each value the executable editor reports is passed to the connection editor, which refreshes
    // its connection combo box.
    val editor1Executable = instantiatePodmanConnectionExecutableEditor(context.coroutineScope) {
      editor1.updatePodmanConnectionsComboBox(it)
    }
    return DockerConnectionConfigurator.ContributedEditors(editor, editor1Executable)
  }

  override fun isEditorModified(
    editor: SettingsEditor<DockerCloudConfiguration>,
    baseline: DockerCloudConfiguration
  ): Boolean {
    // Only a PodmanConnectionEditor can report changes, so any other editor counts as unmodified.
    return (editor as? PodmanConnectionEditor)?.isModified(baseline) ?: false
  }

  companion object {
    const val ID: String = "podman"
  }
}
