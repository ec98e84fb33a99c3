// Stand-in for the IDE platform's ConversionProcessor: converts one kind of old project settings.
package com.intellij.conversion;

public abstract class ConversionProcessor<Settings> {
  public abstract boolean isConversionNeeded(Settings settings);

  public abstract void process(Settings settings) throws CannotConvertException;
}
