/*
 * Adds a new Docker connection: it creates a server under a name no existing Docker server uses,
 * opens that server's settings dialog, and passes the server to addServer only when the dialog
 * reports success. After that, it asks the project's runtimes manager for a connection to the new
 * server and, once that future completes, selects and expands the result.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerNamedConnectionConfigurable
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.ui.utils.select
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.text.UniqueNameGenerator

class AddDockerConnectionAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // Action search shows the cloud bundle's generic new-connection title filled with the Docker
    // type's presentable name, and every other place shows the Docker bundle's own title.
    if (e.place == ActionPlaces.ACTION_SEARCH) {
      e.presentation.setText(CloudBundle.messagePointer("new.cloud.connection.configurable.title", DockerCloudType.getInstance().presentableName))
    }
    else {
      e.presentation.setText(DockerBundle.message("AddDockerConnectionAction.title"))
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val serverName = generateUniqueDockerServerName()
    val manager = RemoteServersManager.getInstance()
    val serverType = DockerCloudType.getInstance()
    val server = manager.createServer(serverType, serverName)
    val configurable = DockerNamedConnectionConfigurable(server)
    // The dialog runs this during setup, so the configurable shows the generated name as its
    // display name.
    val advancedInitialization: Runnable = Runnable { configurable.setDisplayName(serverName) }

    // editConfigurable returns false when the dialog is cancelled, and then the created server is
    // never added.
    if (ShowSettingsUtil.getInstance().editConfigurable(project, configurable, advancedInitialization)) {
      manager.addServer(server)

      // Connect to the new server and reveal it in the services view.
      val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)
      // select and expand run only after the connection future completes normally.
      connection.thenAccept {
        it.select()
        it.expand()
      }
    }
  }
}

/**
 * The result is the type's presentable name or a variant of it from UniqueNameGenerator. The
 * lambda accepts a candidate only if no existing server's name equals it, and existingNames holds
 * servers, so each candidate is compared against every server's name.
 */
private fun generateUniqueDockerServerName(): String {
  val serverType: DockerCloudType = DockerCloudType.getInstance()
  val existingNames = RemoteServersManager.getInstance()
    .getServers(serverType)
    .toSet()

  return UniqueNameGenerator.generateUniqueName(serverType.presentableName) { name ->
    existingNames.none { server ->
      server.name == name
    }
  }
}
