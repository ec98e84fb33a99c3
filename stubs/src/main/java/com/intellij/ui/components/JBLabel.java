// Stand-in for the IDE platform's JBLabel: a JLabel with an alignment anchor.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  private JComponent anchor;

  public JBLabel() {
    super();
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(String text, Icon icon, int horizontalAlignment) {
    super(text, icon, horizontalAlignment);
  }

  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Only stored here; the platform's label sizes itself by the anchor.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
  }
}
