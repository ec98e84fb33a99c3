// Stand-in for the IDE platform's LineMarkerProvider: gives line markers for elements.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineMarkerProvider {
  @Nullable LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element);
}
