// Stand-in for the IDE platform's OnePixelDivider: the divider colour.
package com.intellij.openapi.ui;

import java.awt.Color;

public final class OnePixelDivider {
  public static final Color BACKGROUND = Color.GRAY;

  private OnePixelDivider() {
  }
}
