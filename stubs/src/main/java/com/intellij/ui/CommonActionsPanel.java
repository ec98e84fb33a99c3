// Stand-in for the IDE platform's CommonActionsPanel: the standard toolbar buttons; their shortcuts are empty.
package com.intellij.ui;

public final class CommonActionsPanel {
  private CommonActionsPanel() {
  }

  public enum Buttons {
    ADD, REMOVE, EDIT, UP, DOWN
  }

  public static com.intellij.openapi.actionSystem.ShortcutSet getCommonShortcut(Buttons button) {
    return com.intellij.openapi.actionSystem.CustomShortcutSet.EMPTY;
  }
}
