// Stand-in for the IDE platform's JBPanelWithEmptyText: a JPanel with an empty-state text.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JPanel {
  private final StatusText emptyText = new StatusText();

  public JBPanelWithEmptyText() {
    super();
  }

  public JBPanelWithEmptyText(LayoutManager layout) {
    super(layout);
  }

  /**
   * Nothing paints this text here; the platform's panel shows it while empty.
   */
  public StatusText getEmptyText() {
    return emptyText;
  }

  public JBPanelWithEmptyText withEmptyText(String text) {
    emptyText.setText(text);
    return this;
  }

  public JBPanelWithEmptyText withBorder(Border border) {
    setBorder(border);
    return this;
  }

  public JBPanelWithEmptyText withBackground(Color background) {
    setBackground(background);
    return this;
  }
}
