// Stand-in for the IDE platform's ConverterProvider: the registered supplier of a project converter.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

public abstract class ConverterProvider {
  public abstract @NotNull ProjectConverter createConverter(@NotNull ConversionContext context);
}
