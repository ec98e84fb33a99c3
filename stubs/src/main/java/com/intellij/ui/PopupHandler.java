// Stand-in for the IDE platform's PopupHandler: installs a context menu of an action group on a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.MouseAdapter;

public abstract class PopupHandler extends MouseAdapter {
  public abstract void invokePopup(Component comp, int x, int y);

  public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place) {
    return new PopupHandler() {
      @Override
      public void invokePopup(Component comp, int x, int y) { }
    };
  }
}
