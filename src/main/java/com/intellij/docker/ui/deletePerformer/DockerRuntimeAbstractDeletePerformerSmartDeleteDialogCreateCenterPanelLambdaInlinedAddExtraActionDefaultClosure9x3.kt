/*
 * Action for the smart-delete dialog that marks every currently unchecked tree node as checked and
 * then redraws the tree.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.ui.deletePerformer.DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

import javax.swing.Icon

internal class DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x3(text: String?, description: String?, icon: Icon?,
                                         private val dialog: SmartDeleteDialog) : DumbAwareAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    dialog.findUncheckedNodes().forEach {
      it.isChecked = true
    }
    // Setting isChecked only changes node state, so a repaint is needed to show the new
    // checkboxes.
    dialog.myTree.repaint()
  }
}
