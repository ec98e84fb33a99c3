// Stand-in for the IDE platform's RunnerAndConfigurationSettings: a run configuration as kept by the RunManager.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public interface RunnerAndConfigurationSettings {
  @NotNull RunConfiguration getConfiguration();

  @NotNull String getName();

  void setName(String name);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  default @NotNull ConfigurationFactory getFactory() {
    return getConfiguration().getFactory();
  }

  default @NotNull ConfigurationType getType() {
    return getConfiguration().getType();
  }
}
