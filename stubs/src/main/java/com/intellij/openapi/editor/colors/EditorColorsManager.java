// Stand-in for the IDE platform's EditorColorsManager: gives the global colour scheme (defaults only).
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme myScheme = new EditorColorsScheme() {
  };

  public static @NotNull EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public @NotNull EditorColorsScheme getGlobalScheme() {
    return myScheme;
  }
}
