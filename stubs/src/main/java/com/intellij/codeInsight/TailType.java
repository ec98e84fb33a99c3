// Stand-in for the IDE platform's TailType: text inserted after an accepted lookup element.
package com.intellij.codeInsight;

import org.jetbrains.annotations.NotNull;

public class TailType {
  private final String myText;

  public TailType(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return "TailType(" + myText + ")";
  }
}
