// Stand-in for the IDE platform's inlay-settings ChangeListener: told when settings change.
package com.intellij.codeInsight.hints;

public interface ChangeListener {
  void settingsChanged();
}
