// Stand-in for the IDE platform's WrapLayout: a plain FlowLayout.
package com.intellij.util.ui;

import java.awt.FlowLayout;

public class WrapLayout extends FlowLayout {
  public WrapLayout(int align, int hgap, int vgap) {
    super(align, hgap, vgap);
  }
}
