// Stand-in for the IDE platform's RunManagerSettings: the stored run configuration elements of a project being converted.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface RunManagerSettings {
  @NotNull Collection<? extends org.jdom.Element> getRunConfigurations();
}
