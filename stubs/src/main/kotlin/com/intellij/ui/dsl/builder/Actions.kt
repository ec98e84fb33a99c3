// Stand-in for the IDE platform's UI DSL action cells: actionButton puts an action's button into a row.
@file:JvmName("ActionsKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.Dimension

fun Row.actionButton(action: AnAction, actionPlace: String = "unknown"): Cell<ActionButton> =
  cell(ActionButton(action, action.templatePresentation, actionPlace, Dimension(22, 22)))
