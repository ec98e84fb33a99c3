// Stand-in for the IDE platform's BorderLayoutPanel: a JPanel with a BorderLayout and addTo* helpers.
package com.intellij.util.ui.components;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    this(0, 0);
  }

  public BorderLayoutPanel(int hgap, int vgap) {
    super(new BorderLayout(hgap, vgap));
  }

  public BorderLayoutPanel addToCenter(Component comp) {
    add(comp, BorderLayout.CENTER);
    return this;
  }

  public BorderLayoutPanel addToTop(Component comp) {
    add(comp, BorderLayout.NORTH);
    return this;
  }
}
