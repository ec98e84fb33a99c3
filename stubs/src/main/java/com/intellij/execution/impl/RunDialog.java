// Stand-in for the IDE platform's RunDialog: the run configuration edit dialog; nothing is shown and it reports "not confirmed".
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RunDialog {
  private RunDialog() {
  }

  public static boolean editConfiguration(Project project, @NotNull RunnerAndConfigurationSettings configuration, String title) {
    return editConfiguration(project, configuration, title, null);
  }

  public static boolean editConfiguration(Project project, @NotNull RunnerAndConfigurationSettings configuration, String title,
                                          @Nullable Executor executor) {
    return false;
  }
}
