// Stand-in for the IDE platform's ProblemDescriptorBase: the kept record of a reported problem.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final PsiElement myEnd;
  private final String myDescription;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final boolean myAfterEndOfLine;

  /**
   * Invalid or empty elements pass unchecked; the platform constructor reports them.
   */
  public ProblemDescriptorBase(@NotNull PsiElement start, @NotNull PsiElement end, @NotNull String description,
                               LocalQuickFix[] fixes, @NotNull ProblemHighlightType highlightType, boolean afterEndOfLine) {
    myStart = start;
    myEnd = end;
    myDescription = description;
    myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    myHighlightType = highlightType;
    myAfterEndOfLine = afterEndOfLine;
  }

  /**
   * Always the start; the platform gives the common parent when start and end differ.
   */
  @Override
  public PsiElement getPsiElement() {
    return myStart;
  }

  @Override
  public PsiElement getStartElement() {
    return myStart;
  }

  @Override
  public PsiElement getEndElement() {
    return myEnd;
  }

  @Override
  public @NotNull String getDescriptionTemplate() {
    return myDescription;
  }

  @Override
  public @NotNull ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  @Override
  public LocalQuickFix @NotNull [] getFixes() {
    return myFixes;
  }

  @Override
  public boolean isAfterEndOfLine() {
    return myAfterEndOfLine;
  }

  @Override
  public String toString() {
    return myDescription;
  }
}
