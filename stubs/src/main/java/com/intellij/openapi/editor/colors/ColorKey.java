// Stand-in for the IDE platform's ColorKey: a named editor colour with a default.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public final class ColorKey {
  private final String myName;
  private final Color myDefaultColor;

  private ColorKey(@NotNull String name, @Nullable Color defaultColor) {
    myName = name;
    myDefaultColor = defaultColor;
  }

  /**
   * Each call makes a new key here, while the platform returns one registered key per name.
   */
  public static @NotNull ColorKey createColorKey(@NotNull String name) {
    return new ColorKey(name, null);
  }

  public static @NotNull ColorKey createColorKey(@NotNull String name, @Nullable Color defaultColor) {
    return new ColorKey(name, defaultColor);
  }

  public @Nullable Color getDefaultColor() {
    return myDefaultColor;
  }

  @Override
  public String toString() {
    return myName;
  }
}
