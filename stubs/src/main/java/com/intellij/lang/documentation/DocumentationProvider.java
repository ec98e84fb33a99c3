// Stand-in for the platform's DocumentationProvider: what a lang.documentationProvider extension gives the quick documentation popup.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface DocumentationProvider {
  /** The documentation, as HTML, of [element]; [originalElement] is the element at the caret. Null when this provider has none. */
  default @Nullable String generateDoc(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    return null;
  }
}
