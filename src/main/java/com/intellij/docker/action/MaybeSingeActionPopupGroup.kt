/*
 * A popup action group that acts like a plain action when exactly one of its children is active.
 * In that case update marks the group as performable and hides the dropdown icon and submenu, so
 * invoking it runs the first child.
 */
package com.intellij.docker.action

import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.ActionGroupUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionMenu
import org.jetbrains.annotations.ApiStatus

/**
 * The action group that behaves the same as an action when there is only one active action.
 */
@ApiStatus.Experimental
abstract class MaybeSingeActionPopupGroup : NonTrivialActionGroup() {

  final override fun actionPerformed(e: AnActionEvent) {
    // With one active child this is that child. With no children nothing happens.
    getChildren(e).firstOrNull()?.actionPerformed(e)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isPopupGroup = true
    // The count covers only active children, so hidden or disabled children still allow the
    // single-action mode.
    val isSingleAction = ActionGroupUtil.getActiveActions(this, e).size == 1
    e.presentation.isPerformGroup = isSingleAction
    e.presentation.putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, isSingleAction)
    e.presentation.putClientProperty(ActionMenu.SUPPRESS_SUBMENU, isSingleAction)
  }

}
