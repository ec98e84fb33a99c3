// Stand-in for the IDE platform's PsiNavigationSupport: makes navigatables to file offsets, which do nothing here.
package com.intellij.ide.util;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

/**
 * Project and offset go unused, and a navigatable can navigate unless its file is null.
 */
public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();

  public static @NotNull PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  public @NotNull Navigatable createNavigatable(com.intellij.openapi.project.Project project,
                                                com.intellij.openapi.vfs.VirtualFile file, int offset) {
    return new Navigatable() {
      @Override
      public void navigate(boolean requestFocus) {
      }

      @Override
      public boolean canNavigate() {
        return file != null;
      }

      @Override
      public boolean canNavigateToSource() {
        return file != null;
      }
    };
  }
}
