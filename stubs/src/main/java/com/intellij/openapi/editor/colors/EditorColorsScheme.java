// Stand-in for the IDE platform's EditorColorsScheme: the colours used by editors.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public interface EditorColorsScheme {
  default @Nullable Color getColor(ColorKey key) {
    return key == null ? null : key.getDefaultColor();
  }
}
