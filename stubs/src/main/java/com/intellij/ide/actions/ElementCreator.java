// Stand-in for the IDE platform's ElementCreator: creates PSI elements, reporting failures.
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class ElementCreator {
  private final Project myProject;
  private final String myErrorTitle;

  protected ElementCreator(Project project, String errorTitle) {
    myProject = project;
    myErrorTitle = errorTitle;
  }

  protected abstract PsiElement[] create(String newName) throws Exception;

  public abstract String getActionName(String newName);

  /**
   * A failure is only logged here, where the platform shows an error dialog.
   */
  public PsiElement[] tryCreate(String inputString) {
    try {
      return create(inputString);
    }
    catch (Exception e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(ElementCreator.class).warn(myErrorTitle + ": " + e.getMessage());
      return new PsiElement[0];
    }
  }
}
