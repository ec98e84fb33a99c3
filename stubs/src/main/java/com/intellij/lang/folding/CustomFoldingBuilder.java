// Stand-in for the IDE platform's CustomFoldingBuilder: collects a language's fold regions and their placeholders.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public abstract class CustomFoldingBuilder {
  /**
   * Only the language's own regions are collected here; the platform also folds custom region
   * comments.
   */
  public FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull PsiElement root, com.intellij.openapi.editor.Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(new FoldingDescriptor[0]);
  }

  protected abstract void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors, @NotNull PsiElement root,
                                                   com.intellij.openapi.editor.Document document, boolean quick);

  protected abstract String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull com.intellij.openapi.util.TextRange range);

  protected abstract boolean isRegionCollapsedByDefault(@NotNull ASTNode node);
}
