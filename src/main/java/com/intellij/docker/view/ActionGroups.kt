/*
 * Builds the toolbar and popup action groups for the Docker service view from registered action
 * ids; each getter creates a new group on every access.
 */
package com.intellij.docker.view

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

data class ActionGroups(val mainToolbarId: String, val secondaryToolbarId: String, val popupId: String) {
  val toolbarActions: ActionGroup
    get() {
      val ret = DefaultActionGroup()
      ret.add(ActionManager.getInstance().getAction(mainToolbarId))
      return ret
    }

  /**
   * The popup shows the main toolbar actions first, then the popup-specific actions.
   */
  val popupActions: ActionGroup
    get() {
      val ret = DefaultActionGroup()
      ret.add(ActionManager.getInstance().getAction(mainToolbarId))
      ret.add(ActionManager.getInstance().getAction(popupId))
      return ret
    }
}
