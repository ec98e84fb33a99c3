// Stand-in for the IDE platform's JBUIScale: no scaling, values come back as given.
package com.intellij.ui.scale;

import javax.swing.Icon;

public final class JBUIScale {
  private JBUIScale() {
  }

  public static int scale(int value) {
    return value;
  }

  public static float scale(float value) {
    return value;
  }

  public static <T extends Icon> T scaleIcon(T icon) {
    return icon;
  }
}
