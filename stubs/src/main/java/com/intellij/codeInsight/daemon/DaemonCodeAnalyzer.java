// Stand-in for the IDE platform's DaemonCodeAnalyzer: there is no background highlighting here, so restarts do nothing.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer ourInstance = new DaemonCodeAnalyzer();

  public static @NotNull DaemonCodeAnalyzer getInstance(com.intellij.openapi.project.Project project) {
    return ourInstance;
  }

  public void restart() {
  }

  public void restart(@NotNull PsiFile file) {
  }
}
