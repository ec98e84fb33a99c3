// Stand-in for the IDE platform's ActionUtil: performs an action with an event.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ActionUtil {
  private ActionUtil() { }

  public static void performActionDumbAwareWithCallbacks(AnAction action, AnActionEvent e) { action.actionPerformed(e); }
}
