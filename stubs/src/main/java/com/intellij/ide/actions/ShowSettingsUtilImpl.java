// Stand-in for the IDE platform's ShowSettingsUtilImpl: the dimension key of a settings dialog.
package com.intellij.ide.actions;

import com.intellij.openapi.options.Configurable;

public final class ShowSettingsUtilImpl {
  private ShowSettingsUtilImpl() { }

  public static String createDimensionKey(Configurable configurable) { return "#" + configurable.getClass().getName(); }
}
