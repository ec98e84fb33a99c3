// Stand-in for the IDE platform's PsiFile: the root of a PSI tree, made from a file's text.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  @Override
  @Nullable PsiDirectory getParent();

  @Nullable PsiDirectory getContainingDirectory();

  @NotNull PsiFile getOriginalFile();

  @NotNull FileViewProvider getViewProvider();

  @Nullable com.intellij.openapi.fileTypes.FileType getFileType();

  @Override
  PsiManager getManager();

  @Override
  com.intellij.openapi.project.Project getProject();

  @Override
  default boolean isDirectory() {
    return false;
  }
}
