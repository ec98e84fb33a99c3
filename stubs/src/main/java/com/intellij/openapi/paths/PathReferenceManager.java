// Stand-in for the IDE platform's PathReferenceManager: collects the references that path providers make for an element.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class PathReferenceManager {
  private static final PathReferenceManager ourInstance = new PathReferenceManager();

  public static @NotNull PathReferenceManager getInstance() {
    return ourInstance;
  }

  public PsiReference @NotNull [] createCustomReferences(@NotNull PsiElement psiElement, boolean soft,
                                                         PathReferenceProvider @NotNull ... providers) {
    List<PsiReference> references = new ArrayList<>();
    for (PathReferenceProvider provider : providers) provider.createReferences(psiElement, references, soft);
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
