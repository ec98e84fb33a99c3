// Stand-in for the IDE platform's PsiElementBaseIntentionAction: an intention on the PSI element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class PsiElementBaseIntentionAction implements FileModifier {
  private String myText = "";

  public @NotNull String getText() {
    return myText;
  }

  protected void setText(@NotNull String text) {
    myText = text;
  }

  public abstract @NotNull String getFamilyName();

  public abstract boolean isAvailable(@NotNull com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.editor.Editor editor,
                                      @NotNull PsiElement element);

  public abstract void invoke(@NotNull com.intellij.openapi.project.Project project,
                              com.intellij.openapi.editor.Editor editor,
                              @NotNull PsiElement element);

  /**
   * Always EMPTY; the platform default invokes the action on a file copy and gives DIFF when the
   * action allows a preview.
   */
  public @NotNull IntentionPreviewInfo generatePreview(@NotNull com.intellij.openapi.project.Project project,
                                                       @NotNull com.intellij.openapi.editor.Editor editor,
                                                       @NotNull PsiFile file) {
    return IntentionPreviewInfo.EMPTY;
  }
}
