// Stand-in for the IDE platform's ProjectConverter: supplies converters for old project settings.
package com.intellij.conversion;

public abstract class ProjectConverter {
  public ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
    return null;
  }
}
