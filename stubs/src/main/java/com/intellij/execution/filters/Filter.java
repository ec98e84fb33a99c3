// Stand-in for the IDE platform's console Filter: finds ranges (links) in a printed line.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Filter {
  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  /**
   * Holds one range; the platform Result can also take a list of result items.
   */
  class Result {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return myHighlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return myHighlightEndOffset;
    }

    public @Nullable HyperlinkInfo getHyperlinkInfo() {
      return myHyperlinkInfo;
    }
  }
}
