// Stand-in for the IDE platform's UIUtil: plain colours, a blank error icon, and real EDT/enable helpers.
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

/**
 * Colours are fixed and the error icon is a blank 16x16 icon, where the platform uses theme
 * colours and a real icon.
 */
public final class UIUtil {
  private UIUtil() {
  }

  public static Color getTreeBackground() {
    return Color.WHITE;
  }

  public static Color getActiveTextColor() {
    return Color.BLACK;
  }

  public static Color getLabelForeground() {
    return Color.BLACK;
  }

  public static Color getLabelDisabledForeground() {
    return Color.GRAY;
  }

  public static Color getContextHelpForeground() {
    return Color.GRAY;
  }

  public static java.awt.Font getLabelFont() {
    return JBUI.Fonts.label();
  }

  public static Icon getErrorIcon() {
    return EmptyIcon.create(16);
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public static void setEnabled(Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        setEnabled(child, enabled, true);
      }
    }
  }

  public static void setCursor(Component component, Cursor cursor) {
    component.setCursor(cursor);
  }
}
