// Stand-in for the IDE platform's DefaultLanguageHighlighterColors: the shared highlighting color keys.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.ColorKey;

public interface DefaultLanguageHighlighterColors {
  ColorKey INLINE_REFACTORING_SETTINGS_DEFAULT = ColorKey.createColorKey("INLINE_REFACTORING_SETTINGS_DEFAULT");
}
