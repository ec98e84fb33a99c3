// Stand-in for the IDE platform's JBScrollPane: a JScrollPane.
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

/**
 * Plain JScrollPane, without the platform's scroll bar styling.
 */
public class JBScrollPane extends JScrollPane {
  public JBScrollPane() {
    super();
  }

  public JBScrollPane(Component view) {
    super(view);
  }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }

  public JBScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }
}
