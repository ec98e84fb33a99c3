// Stand-in for the IDE platform's PresentationFactory: makes inlay presentations, kept as plain records of their parts.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.codeInsight.hints.InlayPresentationFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class PresentationFactory implements InlayPresentationFactory {
  private final com.intellij.openapi.editor.Editor myEditor;

  public PresentationFactory(@NotNull com.intellij.openapi.editor.Editor editor) {
    myEditor = editor;
  }

  public com.intellij.openapi.editor.Editor getEditor() {
    return myEditor;
  }

  public @NotNull InlayPresentation text(@NotNull String text) {
    return new Part("text", text);
  }

  public @NotNull InlayPresentation seq(InlayPresentation @NotNull ... presentations) {
    return new Part("seq", null, presentations);
  }

  public @NotNull InlayPresentation withTooltip(@NotNull String tooltip, @NotNull InlayPresentation base) {
    return new Part("tooltip", tooltip, base);
  }

  /**
   * The listener is only kept for getClickListener; nothing here calls it, while the platform
   * presentation calls it when the reference is clicked.
   */
  public @NotNull InlayPresentation referenceOnHover(@NotNull InlayPresentation base, @NotNull ClickListener clickListener) {
    return new Part("reference", null, base) {
      @Override
      public ClickListener getClickListener() {
        return clickListener;
      }
    };
  }

  public static class Part implements InlayPresentation {
    private final String myKind;
    private final String myText;
    private final List<InlayPresentation> myParts;

    public Part(@NotNull String kind, String text, InlayPresentation... parts) {
      myKind = kind;
      myText = text;
      myParts = parts == null ? Collections.emptyList() : Arrays.asList(parts);
    }

    @Override
    public @NotNull String getKind() {
      return myKind;
    }

    public String getText() {
      return myText;
    }

    @Override
    public @NotNull List<InlayPresentation> getParts() {
      return myParts;
    }

    public ClickListener getClickListener() {
      return null;
    }

    @Override
    public String toString() {
      return myKind + (myText == null ? "" : "(" + myText + ")") + (myParts.isEmpty() ? "" : myParts.toString());
    }
  }
}
