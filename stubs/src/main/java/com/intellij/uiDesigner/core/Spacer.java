// Stand-in for the forms runtime's Spacer: an empty component that takes up free space in a grid.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;
import java.awt.Dimension;

public class Spacer extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
