// Stand-in for the IDE platform's KeymapUtil: shortcuts of actions and their text.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;

import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public final class KeymapUtil {
  private KeymapUtil() { }

  /**
   * This always gives the empty set here, whatever the id, while the platform reads the active
   * keymap.
   */
  public static ShortcutSet getActiveKeymapShortcuts(String actionId) { return CustomShortcutSet.EMPTY; }

  public static String getFirstKeyboardShortcutText(ShortcutSet set) {
    for (Shortcut shortcut : set.getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) return getKeystrokeText(((KeyboardShortcut)shortcut).getFirstKeyStroke());
    }
    return "";
  }

  public static String getKeystrokeText(KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
