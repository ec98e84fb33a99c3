/*
 * Action for the smart-delete dialog that collapses every node of its tree; being dumb-aware, it
 * stays available while indexing runs.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.ui.deletePerformer.DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.Icon

internal class DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x2(text: String?, description: String?, icon: Icon?,
                                     private val dialog: SmartDeleteDialog) : DumbAwareAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    // run makes the tree the receiver, so this below is the tree, not the action.
    dialog.myTree.run {
      TreeUtil.collapseAll(this, true, -1)
    }
  }
}
