// Stand-in for the IDE platform's ActionToolbar: a toolbar showing an action group for a target component.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  JComponent getComponent();

  JComponent getTargetComponent();

  void setTargetComponent(JComponent component);

  ActionGroup getActionGroup();

  String getPlace();

  static DataContext getDataContextFor(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        if (c instanceof DataProvider) {
          Object data = ((DataProvider)c).getData(dataId);
          if (data != null) return data;
        }
      }
      return null;
    };
  }
}
