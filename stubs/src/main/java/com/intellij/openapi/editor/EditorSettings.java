// Stand-in for the IDE platform's EditorSettings: display options of an editor.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean use);

  boolean isLineNumbersShown();

  void setLineNumbersShown(boolean show);

  default void setFoldingOutlineShown(boolean shown) {
  }
}
