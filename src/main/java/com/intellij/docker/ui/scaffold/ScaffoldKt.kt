/*
 * Lets a Scaffold.SimpleSegment take actions by their ActionManager id instead of by action
 * object.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.ActionManager
import javax.swing.Icon
import org.jetbrains.annotations.Nls

fun Scaffold.SimpleSegment.button(icon: Icon? = null, @Nls name: String? = null, actionId: String, isVisible: (() -> Boolean)? = null) {
  // An unknown id silently adds no button; without an explicit icon or name, the template
  // presentation must supply one, or !! throws.
  val action = (ActionManager.getInstance().getAction(actionId) ?: return)
  button(
    icon ?: action.templatePresentation.icon!!,
    name ?: action.templatePresentation.text!!,
    action,
    isVisible
  )
}

fun Scaffold.SimpleSegment.additionalAction(id: String) {
  additionalAction(ActionManager.getInstance().getAction(id))
}

fun Scaffold.SimpleSegment.action(id: String) {
  action(ActionManager.getInstance().getAction(id))
}
