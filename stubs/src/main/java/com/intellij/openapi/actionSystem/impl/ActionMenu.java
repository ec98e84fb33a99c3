// Stand-in for the IDE platform's ActionMenu: the menu item of an action group.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.util.Key;

import javax.swing.JMenu;

public final class ActionMenu extends JMenu {
  public static final Key<Boolean> SUPPRESS_SUBMENU = Key.create("SUPPRESS_SUBMENU");

  private ActionMenu() { }
}
