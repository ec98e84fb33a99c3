// Stand-in for the IDE platform's AnimatedIcon: a blank 16x16 icon that does not animate.
package com.intellij.ui;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AnimatedIcon implements Icon {
  public static final Object ANIMATION_IN_RENDERER_ALLOWED = "ANIMATION_IN_RENDERER_ALLOWED";

  private final Icon blank = EmptyIcon.create(16);

  /**
   * Paints nothing, unlike the platform icon, which cycles through spinner frames.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return blank.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return blank.getIconHeight();
  }

  public static class Default extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Default();

    public Default() {
    }
  }
}
