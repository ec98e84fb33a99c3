// Stand-in for the IDE platform's PopupUtil: shows a popup at the mouse event of an action, or at the best place.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;

public final class PopupUtil {
  private PopupUtil() {
  }

  public static void showForActionButtonEvent(JBPopup popup, com.intellij.openapi.actionSystem.AnActionEvent e) {
    if (e.getInputEvent() instanceof MouseEvent) {
      popup.show(new RelativePoint((MouseEvent)e.getInputEvent()));
    }
    else {
      popup.showInBestPositionFor(e.getDataContext());
    }
  }
}
