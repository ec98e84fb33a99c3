// Stand-in for the IDE platform's PsiFileSystemItem: a PSI file or directory.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFileSystemItem extends PsiElement {
  @NotNull String getName();

  com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  boolean isDirectory();

  @Override
  @Nullable PsiFileSystemItem getParent();
}
