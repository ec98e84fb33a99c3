/*
 * Asks for a replica count in an input dialog and scales the chosen Compose service to it; the
 * validator lets only positive integers close the dialog.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages

class ComposeScaleAction : ComposeServiceActionBase(false) {
  override suspend fun doActionPerformed(serviceRuntime: ComposeServiceRuntime) {
    val message = DockerBundle.message("ComposeScaleAction.Dialog.message")
    val title = DockerBundle.message("ComposeScaleAction.Dialog.title")

    // A cancelled dialog returns null, which ends the action without scaling.
    val scaleNumber = Messages.showInputDialog(message, title, null, "1", object : InputValidator {
      override fun checkInput(inputString: String): Boolean {
        val scaleValue: Int
        try {
          scaleValue = inputString.toInt()
        }
        catch (e: NumberFormatException) {
          return false
        }
        // Zero and negatives are rejected: "3" passes, "0" and "-2" do not, and text that toInt
        // cannot parse fails above.
        if (scaleValue <= 0) return false

        return true
      }

      override fun canClose(inputString: String): Boolean {
        return checkInput(inputString)
      }
    }) ?: return

    serviceRuntime.scaleService(scaleNumber.toInt())
  }
}
