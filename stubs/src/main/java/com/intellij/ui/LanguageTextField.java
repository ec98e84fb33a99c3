// Stand-in for the IDE platform's LanguageTextField: an EditorTextField for text in a given language.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The language is only stored; the document is plain text, not a file in that language as the
 * platform builds.
 */
public class LanguageTextField extends EditorTextField {
  private final Language myLanguage;

  public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value) {
    this(language, project, value, true);
  }

  public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value, boolean oneLineMode) {
    super(new DocumentImpl(value), project, oneLineMode);
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }
}
