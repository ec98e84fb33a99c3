// Stand-in for the IDE platform's InspectionManager: makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class InspectionManager {
  private final com.intellij.openapi.project.Project myProject;

  public InspectionManager(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  /**
   * Each call makes a new manager, while the platform returns the one project service.
   */
  public static @NotNull InspectionManager getInstance(com.intellij.openapi.project.Project project) {
    return new InspectionManager(project);
  }

  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement element, @NotNull String description,
                                                            LocalQuickFix[] fixes, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, boolean isAfterEndOfLine) {
    return new ProblemDescriptorBase(element, element, description, fixes, highlightType, isAfterEndOfLine);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement element, @NotNull String description,
                                                            boolean onTheFly, LocalQuickFix[] fixes,
                                                            @NotNull ProblemHighlightType highlightType) {
    return new ProblemDescriptorBase(element, element, description, fixes, highlightType, false);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement startElement, @NotNull PsiElement endElement,
                                                            @NotNull String description, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(startElement, endElement, description, fixes, highlightType, false);
  }
}
