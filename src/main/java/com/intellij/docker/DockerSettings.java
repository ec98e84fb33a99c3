/*
 * Stores application-level paths to the docker and docker compose executables. getState copies the
 * two fields into a new State, and loadState copies them back through the setters. Both files,
 * docker.xml (marked deprecated) and docker-tools.xml, have roaming disabled. The component itself
 * is marked deprecated for removal.
 */
package com.intellij.docker;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated(forRemoval = true)
@com.intellij.openapi.components.State(name = "DockerSettings",
  category = SettingsCategory.TOOLS,
  exportable = true,
  storages = {@Storage(value = "docker.xml", roamingType = RoamingType.DISABLED, deprecated = true), @Storage(value = "docker-tools.xml", roamingType = RoamingType.DISABLED)})
public class DockerSettings implements PersistentStateComponent<DockerSettings.State> {
  private String myDockerComposePath;
  private String myDockerPath;

  public static @NotNull DockerSettings getInstance() {
    // Fetched as an application service, so every project shares one instance.
    DockerSettings service = ApplicationManager.getApplication().getService(DockerSettings.class);
    return service;
  }

  @Override
  public @Nullable State getState() {
    // Each call returns a new State, so changing the returned object does not change these fields.
    State state = new State();
    state.setDockerComposePath(myDockerComposePath);
    state.setDockerPath(myDockerPath);
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Values are stored as loaded, including null, which the getters then return.
    setDockerComposePath(state.getDockerComposePath());
    setDockerPath(state.getDockerPath());
  }

  @ApiStatus.Internal
  public @Nullable String getDockerComposePath() {
    return myDockerComposePath;
  }

  public @Nullable String getDockerPath() {
    return myDockerPath;
  }

  public void setDockerComposePath(@Nullable String dockerComposePath) {
    this.myDockerComposePath = dockerComposePath;
  }

  public void setDockerPath(@Nullable String dockerPath) {
    this.myDockerPath = dockerPath;
  }

  // Plain bean whose getter and setter pairs carry the two paths between the component and the
  // persisted XML.
  static class State {
    private String myDockerComposePath;
    private String myDockerPath;

    public String getDockerPath() {
      return myDockerPath;
    }

    public void setDockerPath(String dockerPath) {
      this.myDockerPath = dockerPath;
    }

    public void setDockerComposePath(String dockerComposePath) {
      this.myDockerComposePath = dockerComposePath;
    }

    public String getDockerComposePath() {
      return myDockerComposePath;
    }
  }
}
