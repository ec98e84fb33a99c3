// Stand-in for the IDE platform's InlayPresentationFactory: the padding, corner and click types of inlay presentations.
package com.intellij.codeInsight.hints;

import java.awt.Point;
import java.awt.event.MouseEvent;
import org.jetbrains.annotations.NotNull;

public interface InlayPresentationFactory {
  /**
   * Unlike the platform's data class, this defines no equals or hashCode, so paddings compare by
   * identity.
   */
  final class Padding {
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;

    public Padding(int left, int right, int top, int bottom) {
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
    }
  }

  final class RoundedCorners {
    public final int arcWidth;
    public final int arcHeight;

    public RoundedCorners(int arcWidth, int arcHeight) {
      this.arcWidth = arcWidth;
      this.arcHeight = arcHeight;
    }
  }

  interface ClickListener {
    void onClick(@NotNull MouseEvent event, @NotNull Point translated);
  }
}
