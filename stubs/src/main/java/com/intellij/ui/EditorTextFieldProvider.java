// Stand-in for the IDE platform's EditorTextFieldProvider: makes editor text fields for a language with customizations.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Returns one shared static instance, unlike the platform, which looks the provider up as an
 * application service.
 */
public class EditorTextFieldProvider {
  private static final EditorTextFieldProvider INSTANCE = new EditorTextFieldProvider();

  public static @NotNull EditorTextFieldProvider getInstance() {
    return INSTANCE;
  }

  public @NotNull EditorTextField getEditorField(@NotNull Language language, @NotNull Project project,
                                                 @NotNull Iterable<? extends EditorCustomization> features) {
    LanguageTextField field = new LanguageTextField(language, project, "", false);
    for (EditorCustomization feature : features) field.addCustomization(feature);
    return field;
  }
}
