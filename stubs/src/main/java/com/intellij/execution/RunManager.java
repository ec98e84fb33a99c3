// Stand-in for the IDE platform's RunManager: the run configurations of a project, kept in memory.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RunManager {
  /**
   * Instances sit in this static map, held weakly by project, and keep configurations in memory
   * only; the platform gets RunManager as a project service and saves configurations with the
   * project.
   */
  private static final Map<Project, RunManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Map<ConfigurationFactory, RunnerAndConfigurationSettings> myTemplates = new HashMap<>();
  private RunnerAndConfigurationSettings mySelected;

  protected RunManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull RunManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, RunManager::new);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public synchronized @NotNull RunnerAndConfigurationSettings getConfigurationTemplate(@NotNull ConfigurationFactory factory) {
    return myTemplates.computeIfAbsent(factory, f -> new Settings(f.createTemplateConfiguration(myProject)));
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull String name, @NotNull ConfigurationFactory factory) {
    RunConfiguration template = getConfigurationTemplate(factory).getConfiguration();
    return new Settings(factory.createConfiguration(name, template));
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration configuration,
                                                                     @NotNull ConfigurationFactory factory) {
    return new Settings(configuration);
  }

  public synchronized void addConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    if (!mySettings.contains(settings)) mySettings.add(settings);
  }

  public synchronized @NotNull List<RunnerAndConfigurationSettings> getConfigurationSettingsList(@NotNull ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getType().getId().equals(type.getId())) result.add(settings);
    }
    return result;
  }

  public synchronized @Nullable RunnerAndConfigurationSettings findConfigurationByName(@Nullable String name) {
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getName().equals(name)) return settings;
    }
    return null;
  }

  public synchronized void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }

  public synchronized @NotNull String suggestUniqueName(@NotNull String name, @Nullable ConfigurationType type) {
    List<String> names = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : type == null ? mySettings : getConfigurationSettingsList(type)) {
      names.add(settings.getName());
    }
    if (!names.contains(name)) return name;
    int i = 1;
    while (names.contains(name + " (" + i + ")")) i++;
    return name + " (" + i + ")";
  }

  private static final class Settings implements RunnerAndConfigurationSettings {
    private final RunConfiguration myConfiguration;
    private boolean myTemporary;

    private Settings(@NotNull RunConfiguration configuration) {
      myConfiguration = configuration;
    }

    @Override
    public @NotNull RunConfiguration getConfiguration() {
      return myConfiguration;
    }

    @Override
    public @NotNull String getName() {
      return myConfiguration.getName();
    }

    @Override
    public void setName(String name) {
      myConfiguration.setName(name);
    }

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
      myTemporary = temporary;
    }

    @Override
    public String toString() {
      return getName();
    }
  }
}
