// Stand-in for the IDE platform's SeparatorComponent: a one-pixel line in a colour.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class SeparatorComponent extends JComponent {
  private final int vGap;
  private final Color color;
  private final SeparatorOrientation orientation;

  public SeparatorComponent() {
    this(0, (Color)null, (Color)null);
  }

  public SeparatorComponent(int aVerticalGap, Color aColor, Color shadowColor) {
    // The shadow colour is dropped, while the platform class draws it as a second line.
    this(aVerticalGap, aColor, SeparatorOrientation.HORIZONTAL);
  }

  public SeparatorComponent(Color color, SeparatorOrientation orientation) {
    this(0, color, orientation);
  }

  private SeparatorComponent(int vGap, Color color, SeparatorOrientation orientation) {
    this.vGap = vGap;
    this.color = color;
    this.orientation = orientation;
  }

  @Override
  public Dimension getPreferredSize() {
    return orientation == SeparatorOrientation.VERTICAL ? new Dimension(1, 1) : new Dimension(1, 1 + 2 * vGap);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (color == null) return;
    g.setColor(color);
    if (orientation == SeparatorOrientation.VERTICAL) {
      g.drawLine(0, 0, 0, getHeight());
    }
    else {
      g.drawLine(0, vGap, getWidth(), vGap);
    }
  }
}
