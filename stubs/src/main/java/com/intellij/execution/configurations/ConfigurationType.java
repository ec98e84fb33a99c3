// Stand-in for the IDE platform's ConfigurationType: a kind of run configuration and its factories.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface ConfigurationType {
  @NotNull String getDisplayName();

  default @NotNull String getConfigurationTypeDescription() {
    return getDisplayName();
  }

  default Icon getIcon() {
    return null;
  }

  @NotNull String getId();

  ConfigurationFactory @NotNull [] getConfigurationFactories();
}
