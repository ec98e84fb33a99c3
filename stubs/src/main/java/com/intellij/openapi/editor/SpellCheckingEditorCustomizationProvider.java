// Stand-in for the IDE platform's SpellCheckingEditorCustomizationProvider: editor customizations switching spell checking (none here).
package com.intellij.openapi.editor;

import com.intellij.ui.EditorCustomization;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpellCheckingEditorCustomizationProvider {
  private static final SpellCheckingEditorCustomizationProvider INSTANCE = new SpellCheckingEditorCustomizationProvider();

  public static @NotNull SpellCheckingEditorCustomizationProvider getInstance() {
    return INSTANCE;
  }

  public @Nullable EditorCustomization getDisabledCustomization() {
    return null;
  }
}
