// Stand-in for the IDE platform's ShortcutSet: a set of keyboard shortcuts.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
  Shortcut[] getShortcuts();
}
