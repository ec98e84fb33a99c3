// Stand-in for the IDE platform's InlayHintsSink: receives the inlays a collector makes.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import org.jetbrains.annotations.NotNull;

public interface InlayHintsSink {
  void addInlineElement(int offset, boolean relatesToPrecedingText, @NotNull InlayPresentation presentation, boolean placeAtTheEndOfLine);
}
