// Stand-in for the IDE platform's LightPsiParser: parses into the builder without returning the tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
