// Stand-in for the IDE platform's InlayHintsCollector: visits elements and puts inlays into a sink.
package com.intellij.codeInsight.hints;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface InlayHintsCollector {
  boolean collect(@NotNull PsiElement element, @NotNull com.intellij.openapi.editor.Editor editor, @NotNull InlayHintsSink sink);
}
