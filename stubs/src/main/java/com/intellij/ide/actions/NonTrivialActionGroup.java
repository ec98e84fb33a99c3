// Stand-in for the IDE platform's NonTrivialActionGroup: a group shown only when it has children.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class NonTrivialActionGroup extends DefaultActionGroup {
  public NonTrivialActionGroup() { }

  @Override
  public void update(AnActionEvent e) { e.getPresentation().setVisible(getChildren(e).length > 0); }
}
