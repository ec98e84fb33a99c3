// Stand-in for the IDE platform's ClickListener: calls onClick for mouse clicks on the components it is installed on.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ClickListener {
  private final MouseAdapter adapter = new MouseAdapter() {
    @Override
    public void mouseClicked(MouseEvent e) {
      if (onClick(e, e.getClickCount())) e.consume();
    }
  };

  public abstract boolean onClick(MouseEvent event, int clickCount);

  public void installOn(Component component) {
    component.addMouseListener(adapter);
  }
}
