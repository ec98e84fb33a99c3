/*
 * Context-menu action that opens the selected layer file in the editor through
 * openFileInEditorIfPossible, and is offered only when that file has a preview copy.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class DockerImageLayersOpenFileAction(private val tree: DockerImageLayerFilesTree, private val image: DockerImageRuntime) :
  DumbAwareAction(
    DockerBundle.messagePointer("action.Docker.ImageLayerOpenFileAction.text"), AllIcons.General.OpenDisk
  ) {
  override fun update(e: AnActionEvent) {
    // Runs on a background thread, as getActionUpdateThread requests, and hides the action when
    // nothing or a non-wrapper is selected.
    val node = tree.lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper
    e.presentation.setEnabledAndVisible(node?.info?.tempFileForPreviewPath != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project there is nothing to open the file in.
    val project = e.project ?: return
    val node = tree.lastSelectedPathComponent
    if (node is DockerImageLayerFileNodeWrapper) {
      node.openFileInEditorIfPossible(project, image)
    }
  }
}
