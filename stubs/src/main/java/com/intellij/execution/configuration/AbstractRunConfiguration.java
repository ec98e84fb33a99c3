// Stand-in for the IDE platform's AbstractRunConfiguration: a run configuration base for SDK-based runs.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform class, this holds no module or environment variable settings.
 */
public abstract class AbstractRunConfiguration extends RunConfigurationBase<Object> {
  protected AbstractRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    super(project, factory, null);
  }

  protected AbstractRunConfiguration(String name, @NotNull Project project, @NotNull ConfigurationFactory factory) {
    super(project, factory, name);
  }
}
