// Stand-in for the IDE platform's LineMarkerInfo: a gutter mark or separator on an element.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final com.intellij.openapi.util.TextRange myRange;

  public LineMarkerInfo(@NotNull T element, @NotNull com.intellij.openapi.util.TextRange range) {
    myElement = element;
    myRange = range;
  }

  public T getElement() {
    return myElement;
  }

  public @NotNull com.intellij.openapi.util.TextRange getRange() {
    return myRange;
  }
}
