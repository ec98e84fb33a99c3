// Stand-in for the IDE platform's ListUiUtil: the list's own selection/background colour.
package com.intellij.util.ui;

import javax.swing.JList;
import java.awt.Color;

public final class ListUiUtil {
  private ListUiUtil() {
  }

  public static final class WithTallRow {
    private WithTallRow() {
    }

    public static Color background(JList<?> list, boolean selected, boolean hasFocus) {
      return selected ? list.getSelectionBackground() : list.getBackground();
    }
  }
}
