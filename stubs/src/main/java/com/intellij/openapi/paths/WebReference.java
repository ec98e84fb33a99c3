// Stand-in for the IDE platform's WebReference: a reference from an element's text to a web address.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebReference implements PsiReference {
  private final PsiElement myElement;
  private final com.intellij.openapi.util.TextRange myRange;
  private final String myUrl;

  public WebReference(@NotNull PsiElement element, @Nullable com.intellij.openapi.util.TextRange textRange, @Nullable String url) {
    myElement = element;
    myRange = textRange != null ? textRange : new com.intellij.openapi.util.TextRange(0, element.getTextLength());
    myUrl = url;
  }

  public WebReference(@NotNull PsiElement element, @Nullable String url) {
    this(element, null, url);
  }

  public @Nullable String getUrl() {
    return myUrl;
  }

  public boolean isHttpRequestTarget() {
    return true;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull com.intellij.openapi.util.TextRange getRangeInElement() {
    return myRange;
  }

  /**
   * This always gives null here, whereas the platform resolves a web reference to a synthetic
   * element.
   */
  @Override
  public @Nullable PsiElement resolve() {
    return null;
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}
