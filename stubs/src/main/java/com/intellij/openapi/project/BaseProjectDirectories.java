// Stand-in for the IDE platform's BaseProjectDirectories: the project's base directory is its one root.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseProjectDirectories {
  private final Project myProject;

  protected BaseProjectDirectories(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull BaseProjectDirectories getInstance(@NotNull Project project) {
    return new BaseProjectDirectories(project);
  }

  public @Nullable VirtualFile getBaseDirectoryFor(@NotNull VirtualFile file) {
    VirtualFile base = myProject.getBaseDir();
    // Only getBaseDir counts as a base directory here; the platform class derives base directories
    // from the project's content roots.
    return base != null && VfsUtilCore.isAncestor(base, file, false) ? base : null;
  }
}
