package com.intellij.docker.conversion;

import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ProjectConverter;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the IDE's project conversion the converter of Docker run configurations in the older layout.
 */
final class DockerRunConfigurationConverterProvider extends ConverterProvider {
  @Override
  public @NotNull ProjectConverter createConverter(@NotNull ConversionContext context) {
    return new DockerRunConfigurationConverter();
  }
}
