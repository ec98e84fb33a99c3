// Stand-in for the IDE platform's ServiceViewUIUtils: the tabbed content UI of a Services view details pane.
package com.intellij.execution.services;

import com.intellij.ui.content.ContentUI;

public final class ServiceViewUIUtils {
  private ServiceViewUIUtils() { }

  public static ContentUI getServicesAlignedTabbedPaneContentUI() { return null; }
}
