// Stand-in for the IDE platform's ProblemsHolder: keeps the problems an inspection reports on a file, with their fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  /**
   * Accepts elements from any file, unlike the platform holder, which logs an error for an element
   * outside its file.
   */
  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    myProblems.add(problemDescriptor);
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate, LocalQuickFix @NotNull ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType, LocalQuickFix @NotNull ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, descriptionTemplate, fixes, highlightType, myOnTheFly, false));
  }

  public @NotNull List<ProblemDescriptor> getResults() {
    return myProblems;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull InspectionManager getManager() {
    return myManager;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myManager.getProject();
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
