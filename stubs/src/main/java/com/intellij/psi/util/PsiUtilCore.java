// Stand-in for the IDE platform's PsiUtilCore: small helpers on PSI elements.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /**
   * Nothing is checked for validity here, unlike the platform, which gives null for an invalid
   * element or file.
   */
  public static @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getOriginalFile().getVirtualFile();
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }
}
