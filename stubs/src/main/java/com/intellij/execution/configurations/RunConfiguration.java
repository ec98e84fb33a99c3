// Stand-in for the IDE platform's RunConfiguration: a named, runnable configuration made by a factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  void setName(String name);

  @NotNull Project getProject();

  default @NotNull ConfigurationType getType() {
    return getFactory().getType();
  }

  RunConfiguration clone();

  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  /** Reads the configuration's own settings from its stored {@code <configuration>} element. */
  default void readExternal(@NotNull org.jdom.Element element) {
  }
}
