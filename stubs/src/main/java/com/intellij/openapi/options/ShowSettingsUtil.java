// Stand-in for the IDE platform's ShowSettingsUtil: opens a settings page in a dialog (no screen: the dialog's host answers).
package com.intellij.openapi.options;

import com.intellij.openapi.options.newEditor.SettingsDialog;
import com.intellij.openapi.project.Project;

import java.awt.Component;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  public boolean editConfigurable(Project project, Configurable configurable) {
    return editConfigurable(project, configurable, null);
  }

  public boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization) {
    SettingsDialog dialog = new SettingsDialog(project, "settings", configurable, false, false);
    if (advancedInitialization != null) advancedInitialization.run();
    return dialog.showAndGet();
  }

  public boolean editConfigurable(Component parent, Configurable configurable) {
    return editConfigurable((Project)null, configurable, null);
  }

  public boolean editConfigurable(Component parent, Configurable configurable, Runnable advancedInitialization) {
    return editConfigurable((Project)null, configurable, advancedInitialization);
  }

  /**
   * Both showSettingsDialog overloads do nothing here, while the platform opens its settings
   * dialog.
   */
  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
  }

  public void showSettingsDialog(Project project, String nameToSelect) {
  }
}
