// Stand-in for the IDE platform's RuntimeConfigurationError: a run configuration error that blocks running.
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) {
    super(message);
  }
}
