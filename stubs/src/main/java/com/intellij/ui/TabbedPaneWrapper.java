// Stand-in for the IDE platform's TabbedPaneWrapper: only its TabWrapper panel type is used.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TabbedPaneWrapper {
  public static final class TabWrapper extends JPanel {
    public TabWrapper(JComponent component) {
      super(new BorderLayout());
      add(component, BorderLayout.CENTER);
    }
  }
}
