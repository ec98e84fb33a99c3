// Stand-in for the IDE platform's EditorCustomization: a change applied to an editor when it is created.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface EditorCustomization {
  void customize(@NotNull EditorEx editor);
}
