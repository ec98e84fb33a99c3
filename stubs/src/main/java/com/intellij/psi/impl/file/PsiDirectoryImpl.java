// Stand-in for the IDE platform's PsiDirectoryImpl: a directory of the virtual file system seen as PSI.
package com.intellij.psi.impl.file;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps one virtual directory and makes a new wrapper for the parent on each call, equal to
 * another by file; getChildren always gives an empty array in this stub, unlike the platform,
 * which lists the directory's files and subdirectories.
 */
public class PsiDirectoryImpl implements PsiDirectory {
  private final PsiManager myManager;
  private final com.intellij.openapi.vfs.VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull com.intellij.openapi.vfs.VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public @NotNull com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public @NotNull String getName() {
    return myFile.getName();
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return myManager.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    return getParentDirectory();
  }

  @Override
  public @Nullable PsiDirectory getParentDirectory() {
    com.intellij.openapi.vfs.VirtualFile parent = myFile.getParent();
    return parent == null ? null : new PsiDirectoryImpl(myManager, parent);
  }

  @Override
  public @Nullable PsiFile findFile(@NotNull String name) {
    com.intellij.openapi.vfs.VirtualFile child = myFile.findChild(name);
    return child == null ? null : myManager.findFile(child);
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public String getText() {
    return "";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectoryImpl && Objects.equals(((PsiDirectoryImpl)o).myFile, myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
