/*
 * Offers a download action for the file selected in an image layer tree. update shows and enables
 * the action only for a plain file node: one that is not a link, not a directory and has no
 * preview temp file. actionPerformed launches a coroutine in the image's context to fetch the
 * file.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class DockerImageLayerDownloadNonOpenableFile(
  private val tree: DockerImageLayerFilesTree,
  internal val image: DockerImageRuntime,
) : DumbAwareAction(
  DockerBundle.messagePointer("action.Docker.ImageDownloadNonOpenableFile.text"),
  AllIcons.Actions.Download,
) {

  override fun update(e: AnActionEvent) {
    val enabled = tree.lastSelectedPathComponent
      ?.let { it as? DockerImageLayerFileNodeWrapper }
      ?.let { it.info.link == null && !it.info.isDirectory && it.info.tempFileForPreviewPath == null }
    // enabled is null when nothing or a non-file node is selected, so comparing with true hides
    // the action in that case.
    e.presentation.setEnabledAndVisible(enabled == true)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The selection is read again because it may have changed since update; without a file node or
    // a project nothing happens.
    val item = tree.lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper ?: return
    val project = e.project ?: return
    image.context.launch(block = DockerImageLayerDownloadNonOpenableFileActionPerformedClosure(project, this, item))
  }
}
