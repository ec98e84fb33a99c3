// Stand-in for the IDE platform's ConfigurationFactory: makes the template and new run configurations of a type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(@NotNull ConfigurationType type) {
    myType = type;
  }

  public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project);

  public @NotNull RunConfiguration createConfiguration(String name, @NotNull RunConfiguration template) {
    RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }

  public @NotNull String getId() {
    return getName();
  }

  public @NotNull String getName() {
    return myType.getDisplayName();
  }

  public Icon getIcon() {
    return myType.getIcon();
  }

  public @NotNull ConfigurationType getType() {
    return myType;
  }
}
