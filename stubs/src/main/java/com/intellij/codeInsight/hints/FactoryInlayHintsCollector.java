// Stand-in for the IDE platform's FactoryInlayHintsCollector: a collector with a presentation factory for its editor.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import org.jetbrains.annotations.NotNull;

public abstract class FactoryInlayHintsCollector implements InlayHintsCollector {
  private final PresentationFactory myFactory;

  public FactoryInlayHintsCollector(@NotNull com.intellij.openapi.editor.Editor editor) {
    myFactory = new PresentationFactory(editor);
  }

  public @NotNull PresentationFactory getFactory() {
    return myFactory;
  }
}
