// Stand-in for the IDE platform's PlatformPatterns: starting points of PSI element patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns {
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement(@NotNull IElementType type) {
    return psiElement().withElementType(type);
  }
}
