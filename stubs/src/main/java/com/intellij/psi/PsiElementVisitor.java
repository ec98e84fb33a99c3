// Stand-in for the IDE platform's PsiElementVisitor: a visitor that elements accept.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(@NotNull PsiElement element) {
  }

  public void visitFile(@NotNull PsiFile file) {
    visitElement(file);
  }

  public void visitComment(@NotNull PsiComment comment) {
    visitElement(comment);
  }

  public void visitWhiteSpace(@NotNull PsiWhiteSpace space) {
    visitElement(space);
  }

  public void visitErrorElement(@NotNull PsiErrorElement element) {
    visitElement(element);
  }
}
