// Stand-in for the IDE platform's RunDialog: the run configuration edit dialog; it shows the configuration's name (the stand-in has no
// settings editors) and reports whether the user confirmed it unchanged.
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class RunDialog {
  private RunDialog() {
  }

  public static boolean editConfiguration(Project project, @NotNull RunnerAndConfigurationSettings configuration, String title) {
    return editConfiguration(project, configuration, title, null);
  }

  public static boolean editConfiguration(Project project, @NotNull RunnerAndConfigurationSettings configuration, String title,
                                          @Nullable Executor executor) {
    DialogWrapper dialog = new DialogWrapper(project, true) {
      {
        setTitle(title);
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Name:"));
        panel.add(new JTextField(configuration.getName()));
        return panel;
      }
    };
    return dialog.showAndGet();
  }
}
