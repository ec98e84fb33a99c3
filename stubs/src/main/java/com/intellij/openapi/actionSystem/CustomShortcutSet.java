// Stand-in for the IDE platform's CustomShortcutSet: a fixed list of shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();

  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) { myShortcuts = shortcuts; }

  public CustomShortcutSet(KeyStroke keyStroke) { this(new KeyboardShortcut(keyStroke, null)); }

  @Override
  public Shortcut[] getShortcuts() { return myShortcuts.clone(); }
}
