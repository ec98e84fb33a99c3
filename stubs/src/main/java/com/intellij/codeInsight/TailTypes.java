// Stand-in for the IDE platform's TailTypes: the common tail types.
package com.intellij.codeInsight;

import org.jetbrains.annotations.NotNull;

public final class TailTypes {
  private static final TailType SPACE = new TailType(" ");

  private TailTypes() {
  }

  public static @NotNull TailType insertSpaceType() {
    return SPACE;
  }
}
