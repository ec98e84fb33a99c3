// Stand-in for the IDE platform's RuntimeConfigurationWarning: a run configuration problem that does not block running.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
