// Stand-in for the IDE platform's PsiDirectory: a directory seen as PSI.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @Override
  @NotNull com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  @Nullable PsiDirectory getParentDirectory();

  @Nullable PsiFile findFile(@NotNull String name);
}
