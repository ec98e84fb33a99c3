// Stand-in for the IDE platform's CommonShortcuts: common shortcut sets.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  private CommonShortcuts() { }

  public static ShortcutSet getCtrlEnter() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
  }
}
