// Stand-in for the IDE platform's IdeFocusManager: asks Swing for the focus.
package com.intellij.openapi.wm;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  public static IdeFocusManager getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /**
   * forced is ignored, and nothing is returned, where the platform gives back an ActionCallback.
   */
  public void requestFocus(Component component, boolean forced) {
    if (component != null) component.requestFocusInWindow();
  }

  public void requestFocusInProject(Component component, com.intellij.openapi.project.Project project) {
    requestFocus(component, true);
  }
}
