// Stand-in for the IDE platform's TextFieldCompletionProvider: completion in a plain text field.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionResultSet;
import org.jetbrains.annotations.NotNull;

public abstract class TextFieldCompletionProvider {
  protected final boolean myCaseInsensitivity;

  protected TextFieldCompletionProvider() {
    this(false);
  }

  protected TextFieldCompletionProvider(boolean caseInsensitivity) {
    myCaseInsensitivity = caseInsensitivity;
  }

  public void apply(@NotNull com.intellij.ui.EditorTextField field) {
  }

  protected @NotNull String getPrefix(@NotNull String currentTextPrefix) {
    int space = currentTextPrefix.lastIndexOf(' ');
    return currentTextPrefix.substring(space + 1);
  }

  protected abstract void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix,
                                                @NotNull CompletionResultSet result);
}
