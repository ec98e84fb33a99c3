// Stand-in for the IDE platform's ProblemDescriptor: a reported problem with its elements, message and fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ProblemDescriptor {
  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  @NotNull String getDescriptionTemplate();

  @NotNull ProblemHighlightType getHighlightType();

  LocalQuickFix @NotNull [] getFixes();

  boolean isAfterEndOfLine();
}
