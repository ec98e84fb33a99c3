// Stand-in for the IDE platform's CommonActionsManager: creates the common tree actions.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager ourInstance = new CommonActionsManager();

  public static CommonActionsManager getInstance() { return ourInstance; }

  /**
   * The component is ignored and canCollapse is never consulted, unlike the platform's own
   * collapse action.
   */
  public AnAction createCollapseAllAction(TreeExpander expander, JComponent component) {
    return new AnAction("Collapse All") {
      @Override
      public void actionPerformed(AnActionEvent e) { expander.collapseAll(); }
    };
  }
}
