/*
 * Action for the smart-delete dialog that clears the checkbox of every currently checked tree node
 * and then redraws the tree.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.ui.deletePerformer.DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

import javax.swing.Icon

internal class DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x4(text: String?, description: String?, icon: Icon?,
                                         private val dialog: SmartDeleteDialog) : DumbAwareAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    dialog.findCheckedNodes().forEach {
      it.isChecked = false
    }
    // Setting isChecked only changes node state, so a repaint is needed to show the cleared
    // checkboxes.
    dialog.myTree.repaint()
  }
}
