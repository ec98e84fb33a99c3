/*
 * Toolbar action that collapses the nodes of the given layer files tree through TreeUtil; being
 * dumb-aware, it stays usable while the IDE is indexing.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.Icon

internal class CollapseTreeAction(text: String?, description: String?, icon: Icon?,
                                 private val tree: DockerImageLayerFilesTree) :
  DumbAwareAction(text, description, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    TreeUtil.collapseAll(tree, 0)
  }
}
