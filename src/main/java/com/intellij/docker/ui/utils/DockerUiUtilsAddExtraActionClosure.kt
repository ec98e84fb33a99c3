/*
 * Wraps a lambda in a dumb-aware IDE action, so it stays usable during indexing, and forwards each
 * performed event to it.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

import javax.swing.Icon

class DockerUiUtilsAddExtraActionClosure(
  text: String?,
  description: String?,
  icon: Icon?,
  private val action: (AnActionEvent) -> Unit
) : DumbAwareAction(text, description, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    action(e)
  }
}
