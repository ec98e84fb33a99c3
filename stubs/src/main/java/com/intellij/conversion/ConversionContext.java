// Stand-in for the IDE platform's ConversionContext: the project being converted, as handed to converter providers.
package com.intellij.conversion;

public interface ConversionContext {
}
