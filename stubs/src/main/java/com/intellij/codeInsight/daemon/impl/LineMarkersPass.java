// Stand-in for the IDE platform's LineMarkersPass: makes method-separator markers.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class LineMarkersPass {
  private LineMarkersPass() {
  }

  public static @NotNull LineMarkerInfo<PsiElement> createMethodSeparatorLineMarker(@NotNull PsiElement startFrom,
                                                                                   com.intellij.openapi.editor.colors.EditorColorsManager colorsManager) {
    // Ignores colorsManager and sets no separator colour, unlike the platform.
    return new LineMarkerInfo<>(startFrom, startFrom.getTextRange());
  }
}
