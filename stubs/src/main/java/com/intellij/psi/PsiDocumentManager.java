// Stand-in for the IDE platform's PsiDocumentManager: no documents are kept for PSI files here.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private static final PsiDocumentManager ourInstance = new PsiDocumentManager();

  public static @NotNull PsiDocumentManager getInstance(@Nullable com.intellij.openapi.project.Project project) {
    return ourInstance;
  }

  public @Nullable com.intellij.openapi.editor.Document getDocument(@NotNull PsiFile file) {
    return null;
  }
}
