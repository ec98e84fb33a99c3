// Stand-in for the IDE platform's JBEmptyBorder: a plain, unscaled empty border.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  public JBEmptyBorder(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }

  public JBEmptyBorder(int offset) {
    super(offset, offset, offset, offset);
  }
}
