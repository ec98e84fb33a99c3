// Stand-in for the IDE platform's UiNotifyConnector: calls showNotify/hideNotify as the component starts or stops showing.
package com.intellij.util.ui.update;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Reacts to SHOWING_CHANGED hierarchy events; installOn calls showNotify at once if already
 * showing.
 */
public class UiNotifyConnector implements HierarchyListener {
  private final Component component;
  private final Activatable target;

  protected UiNotifyConnector(Component component, Activatable target) {
    this.component = component;
    this.target = target;
    component.addHierarchyListener(this);
  }

  public static UiNotifyConnector installOn(Component component, Activatable target) {
    UiNotifyConnector connector = new UiNotifyConnector(component, target);
    if (component.isShowing()) target.showNotify();
    return connector;
  }

  @Override
  public void hierarchyChanged(HierarchyEvent e) {
    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
    if (component.isShowing()) target.showNotify(); else target.hideNotify();
  }
}
