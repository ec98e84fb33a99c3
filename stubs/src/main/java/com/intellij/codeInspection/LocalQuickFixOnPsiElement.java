// Stand-in for the IDE platform's LocalQuickFixOnPsiElement: a quick fix bound to a start and end element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  /**
   * Plain references, so after a reparse the fix finds invalid elements and does nothing; the
   * platform keeps smart pointers to them.
   */
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public abstract @NotNull String getText();

  @Override
  public @NotNull String getName() {
    return getText();
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  public abstract void invoke(@NotNull com.intellij.openapi.project.Project project, @NotNull PsiFile file,
                              @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  @Override
  public void applyFix(@NotNull com.intellij.openapi.project.Project project, @NotNull ProblemDescriptor descriptor) {
    if (!myStartElement.isValid() || !myEndElement.isValid()) return;
    invoke(project, myStartElement.getContainingFile(), myStartElement, myEndElement);
  }
}
