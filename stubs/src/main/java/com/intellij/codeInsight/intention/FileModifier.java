// Stand-in for the IDE platform's FileModifier: an action that changes a file, with a copy of itself for previews.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  default boolean startInWriteAction() {
    return true;
  }

  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
    return null;
  }
}
