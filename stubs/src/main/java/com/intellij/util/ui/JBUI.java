// Stand-in for the IDE platform's JBUI: unscaled sizes, insets, borders and theme colours.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Insets;

/**
 * The platform scales sizes by the UI scale factor and takes colours and fonts from the theme;
 * this returns sizes unchanged, fixed colours and plain Dialog fonts.
 */
public final class JBUI {
  private JBUI() {
  }

  public static int scale(int value) {
    return value;
  }

  public static Insets insetsTop(int top) {
    return new JBInsets(top, 0, 0, 0);
  }

  public static Insets insetsRight(int right) {
    return new JBInsets(0, 0, 0, right);
  }

  public static final class Borders {
    private Borders() {
    }

    public static JBEmptyBorder empty() {
      return new JBEmptyBorder(0);
    }

    public static JBEmptyBorder empty(int offsets) {
      return new JBEmptyBorder(offsets);
    }

    public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
      return new JBEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
      return new JBEmptyBorder(top, left, bottom, right);
    }

    public static JBEmptyBorder emptyLeft(int offset) {
      return new JBEmptyBorder(0, offset, 0, 0);
    }

    public static JBEmptyBorder emptyRight(int offset) {
      return new JBEmptyBorder(0, 0, 0, offset);
    }

    public static Border customLine(Color color, int top, int left, int bottom, int right) {
      return BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }
  }

  public static final class Fonts {
    private Fonts() {
    }

    public static JBFont create(String fontFamily, int size) {
      return JBFont.create(new java.awt.Font(fontFamily, java.awt.Font.PLAIN, size));
    }

    public static JBFont label() {
      return JBFont.create(new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13));
    }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {
    }

    public static final class Focus {
      private Focus() {
      }

      public static Color focusColor() {
        return Color.BLUE;
      }
    }

    public static final class CustomFrameDecorations {
      private CustomFrameDecorations() {
      }

      public static Color separatorForeground() {
        return Color.GRAY;
      }
    }
  }
}
