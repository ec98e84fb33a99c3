// Stand-in for the IDE platform's InlayPresentation: what an inlay shows, kept as a tree of parts with their text.
package com.intellij.codeInsight.hints.presentation;

import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface InlayPresentation {
  default @NotNull String getKind() {
    return getClass().getSimpleName();
  }

  default @NotNull List<InlayPresentation> getParts() {
    return Collections.emptyList();
  }
}
