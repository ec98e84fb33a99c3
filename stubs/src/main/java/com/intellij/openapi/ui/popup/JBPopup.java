// Stand-in for the IDE platform's JBPopup: a popup that can be shown and cancelled.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Component;

public interface JBPopup extends com.intellij.openapi.Disposable {
  void show(RelativePoint point);

  void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext);

  void showUnderneathOf(Component component);

  void cancel();

  boolean isVisible();

  JComponent getContent();
}
