// Stand-in for the IDE platform's ActionGroupUtil: the children of a group that are visible and enabled after update.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public final class ActionGroupUtil {
  private ActionGroupUtil() { }

  public static List<AnAction> getActiveActions(ActionGroup group, AnActionEvent e) {
    List<AnAction> result = new ArrayList<>();
    for (AnAction child : group.getChildren(e)) {
      if (child instanceof Separator) continue;
      AnActionEvent childEvent = new AnActionEvent(e.getDataContext(), child.getTemplatePresentation().clone(), e.getPlace(), e.getInputEvent());
      child.update(childEvent);
      if (childEvent.getPresentation().isEnabledAndVisible()) result.add(child);
    }
    return result;
  }
}
