// Stand-in for the IDE platform's FoldingDescriptor: a foldable range of an element.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class FoldingDescriptor {
  private final ASTNode myNode;
  private final com.intellij.openapi.util.TextRange myRange;

  /**
   * No check of the range is made here; the platform rejects an empty range.
   */
  public FoldingDescriptor(@NotNull ASTNode node, @NotNull com.intellij.openapi.util.TextRange range) {
    myNode = node;
    myRange = range;
  }

  public FoldingDescriptor(@NotNull PsiElement element, @NotNull com.intellij.openapi.util.TextRange range) {
    this(element.getNode(), range);
  }

  public @NotNull ASTNode getElement() {
    return myNode;
  }

  public @NotNull com.intellij.openapi.util.TextRange getRange() {
    return myRange;
  }

  @Override
  public String toString() {
    return myRange.toString();
  }
}
