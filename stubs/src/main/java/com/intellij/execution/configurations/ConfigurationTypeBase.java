// Stand-in for the IDE platform's ConfigurationTypeBase: a ConfigurationType holding a list of factories.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final String myDisplayName;
  private final String myDescription;
  private final Icon myIcon;
  private final List<ConfigurationFactory> myFactories = new ArrayList<>();

  protected ConfigurationTypeBase(@NotNull String id, @NotNull String displayName, String description, Icon icon) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myIcon = icon;
  }

  @Override
  public @NotNull String getId() {
    return myId;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public @NotNull String getConfigurationTypeDescription() {
    return myDescription == null ? myDisplayName : myDescription;
  }

  @Override
  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public ConfigurationFactory @NotNull [] getConfigurationFactories() {
    return myFactories.toArray(new ConfigurationFactory[0]);
  }
}
