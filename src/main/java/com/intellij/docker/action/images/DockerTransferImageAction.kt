/*
 * Copies an image from the Docker server it lives on to another server the user picks. The image
 * name and tag are parsed from the runtime's presentable name, and all other known servers are
 * offered in a selection dialog. A temporary agent connection to the source server saves the
 * image, and a connection to the chosen server, obtained from the project's runtimes manager,
 * loads it. Success ends in a notification, while any exception inside the transfer is logged and
 * shown as an error notification.
 */
package com.intellij.docker.action.images

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.ui.utils.dockerNotification
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.getDockerServers
import com.intellij.docker.utils.onTemporaryAgentConnection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.text.nullize
import kotlinx.coroutines.future.await

class DockerTransferImageAction : ImageActionBase() {

  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val project = e.project ?: return
    // Only the text before the first comma is used, so "app:1.2, app:latest" yields "app:1.2".
    val fullImageName = runtime.presentableName.split(",").first().trim()
    val imageName = fullImageName.substringBefore(":")
    // For "app:1.2" the name is "app" and the tag is "1.2"; nullize(true) turns a blank tag, as in
    // "app:", into null.
    val imageTag = fullImageName.substringAfter(":").nullize(true)
    val currentServer = runtime.context.server
    // The identity check removes the source server object, so the dialog offers only other
    // servers.
    val servers = getDockerServers().filter { it !== currentServer }
    val selectedServer = showSelectDockerServerDialog(
      project,
      servers,
      DockerBundle.message("action.Docker.RemoteServers.TransferImage.text"),
      DockerBundle.message("DockerTransferImageAction.command"),
      DockerBundle.message("DockerTransferImageAction.ok.text")
    )
    // Cancelling the dialog ends the action without any notification.
    if (selectedServer == null) return
    // get current server client
    safeCatching {
      val server = currentServer.configuration
      // The source agent is used only inside this block, while the target connection is awaited
      // without blocking the coroutine.
      server.onTemporaryAgentConnection { currentAgent ->
        // get selected server client
        val selectedServerInstance = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(selectedServer).await()
        // The save result from the source client is passed directly to the target's loadImage, and
        // getOrThrow turns a failed load into an exception that safeCatching captures.
        val agent = selectedServerInstance.agent
        // save image from current server
        val responseItem = currentAgent.dockerClient.saveImageCmd(runtime.id).withName(imageName).withTag(imageTag).execOnIO()
        // load image to selected server
        agent.loadImage(responseItem).getOrThrow()
        // This is reached only when both the save and the load have succeeded.
        dockerNotification(
          DockerBundle.message("DockerTransferImageAction.notification", fullImageName, currentServer.name, selectedServer.name),
          project = project
        )
      }
    }.exceptionOrNull()?.let {
      // Failures are logged as a warning and also reported to the user.
      logger<DockerTransferImageAction>().warn(it)
      dockerErrorNotification(it, project)
    }
  }
}
