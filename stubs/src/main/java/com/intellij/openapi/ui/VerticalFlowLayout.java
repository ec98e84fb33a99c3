// Stand-in for the IDE platform's VerticalFlowLayout: lays the children out one under another.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {
  private final boolean fillHorizontally;

  /**
   * The alignment is stored but layoutContainer never reads it, and fillVertically is dropped, so
   * children are always stacked from the top; the platform's layout uses both arguments.
   */
  public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    super(alignment, hGap, vGap);
    this.fillHorizontally = fillHorizontally;
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    Insets insets = target.getInsets();
    int width = 0;
    int height = 0;
    for (Component c : target.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      width = Math.max(width, d.width);
      height += d.height + getVgap();
    }
    return new Dimension(width + insets.left + insets.right + 2 * getHgap(), height + insets.top + insets.bottom + getVgap());
  }

  @Override
  public Dimension minimumLayoutSize(Container target) {
    return preferredLayoutSize(target);
  }

  @Override
  public void layoutContainer(Container target) {
    Insets insets = target.getInsets();
    int x = insets.left + getHgap();
    int y = insets.top + getVgap();
    int available = target.getWidth() - insets.left - insets.right - 2 * getHgap();
    for (Component c : target.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      int width = fillHorizontally ? available : Math.min(d.width, available);
      c.setBounds(x, y, width, d.height);
      y += d.height + getVgap();
    }
  }
}
