// Stand-in for the IDE platform's SettingsEditorListener: told when a settings editor's state changes.
package com.intellij.openapi.options;

public interface SettingsEditorListener<Settings> {
  void stateChanged(SettingsEditor<Settings> editor);
}
