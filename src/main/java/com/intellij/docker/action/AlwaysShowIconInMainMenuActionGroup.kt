/*
 * Marks an action group that hides when it is empty and always shows its icon in the main menu.
 */
package com.intellij.docker.action

import com.intellij.ide.actions.NonEmptyActionGroup
import com.intellij.openapi.actionSystem.ex.MainMenuPresentationAware

internal class AlwaysShowIconInMainMenuActionGroup : NonEmptyActionGroup(), MainMenuPresentationAware {
  override fun alwaysShowIconInMainMenu(): Boolean {
    return true
  }
}
