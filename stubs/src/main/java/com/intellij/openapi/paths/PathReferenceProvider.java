// Stand-in for the IDE platform's PathReferenceProvider: adds path references for an element.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface PathReferenceProvider {
  boolean createReferences(@NotNull PsiElement psiElement, @NotNull List<PsiReference> references, boolean soft);
}
