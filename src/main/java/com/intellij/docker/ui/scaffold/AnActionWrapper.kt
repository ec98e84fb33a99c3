/*
 * Lets a Swing component fire an IntelliJ action: each Swing event is turned into an action event
 * built from that component's data context.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

internal class AnActionWrapper(private val action: AnAction, private val component: JComponent) : AbstractAction() {
  override fun actionPerformed(e: ActionEvent) {
    val context = ActionToolbar.getDataContextFor(component)
    val event = AnActionEvent.createFromAnAction(action, null, "unknown", context)
    ActionUtil.performActionDumbAwareWithCallbacks(action, event)
  }

  init {
    // Stores the wrapped action under the "AnAction" key, so code holding only this Swing Action
    // can read it back.
    putValue("AnAction", action)
  }
}
