// Stand-in for the IDE platform's SettingsDialog: a dialog holding one settings page; OK applies it.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SettingsDialog extends DialogWrapper {
  private final Configurable myConfigurable;

  /**
   * The key and both button flags are ignored in this stub. The platform's dialog uses the flags
   * to decide whether to show Apply and Reset buttons.
   */
  public SettingsDialog(Project project, String key, Configurable configurable, boolean showApplyButton, boolean showResetButton) {
    super(project, true);
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
    init();
  }

  public Configurable getConfigurable() {
    return myConfigurable;
  }

  @Override
  protected JComponent createCenterPanel() {
    JComponent component = myConfigurable.createComponent();
    myConfigurable.reset();
    return component != null ? component : new JPanel();
  }

  @Override
  protected void doOKAction() {
    try {
      if (myConfigurable.isModified()) myConfigurable.apply();
    }
    catch (ConfigurationException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    super.doOKAction();
  }

  @Override
  protected void dispose() {
    myConfigurable.disposeUIResources();
    super.dispose();
  }
}
