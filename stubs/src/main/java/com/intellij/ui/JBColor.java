// Stand-in for the IDE platform's JBColor: a plain colour.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor GRAY = new JBColor(Color.GRAY.getRGB());

  public JBColor(int rgb) {
    super(rgb);
  }

  public static Color border() {
    return Color.GRAY;
  }
}
