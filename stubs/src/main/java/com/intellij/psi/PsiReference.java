// Stand-in for the IDE platform's PsiReference: a reference from a range of an element to a target.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();

  @NotNull TextRange getRangeInElement();

  @Nullable PsiElement resolve();

  default Object @NotNull [] getVariants() {
    return new Object[0];
  }

  default boolean isSoft() {
    return false;
  }
}
