// Stand-in for the IDE platform's LocalQuickFix: a fix offered with a problem.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;
import org.jetbrains.annotations.NotNull;

public interface LocalQuickFix extends FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  default @NotNull String getName() {
    return getFamilyName();
  }

  @NotNull String getFamilyName();

  void applyFix(@NotNull com.intellij.openapi.project.Project project, @NotNull ProblemDescriptor descriptor);
}
