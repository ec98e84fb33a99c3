// Stand-in for the IDE platform's TextFieldWithAutoCompletion: a one-line text field with a completion items provider.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithAutoCompletion<T> extends LanguageTextField {
  private final TextFieldWithAutoCompletionListProvider<T> myProvider;

  public TextFieldWithAutoCompletion(@Nullable Project project, @NotNull TextFieldWithAutoCompletionListProvider<T> provider,
                                     boolean showCompletionHint, @Nullable String text) {
    super(null, project, text == null ? "" : text, true);
    myProvider = provider;
  }

  public @NotNull TextFieldWithAutoCompletionListProvider<T> getProvider() {
    return myProvider;
  }
}
