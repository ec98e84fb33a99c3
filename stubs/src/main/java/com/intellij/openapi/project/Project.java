// Stand-in for the IDE platform's Project: an opened project folder with its services and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
  @NotNull String getName();

  @Nullable String getBasePath();

  @Nullable VirtualFile getBaseDir();

  @Nullable String getProjectFilePath();

  @NotNull String getLocationHash();

  boolean isDefault();

  boolean isOpen();

  boolean isInitialized();
}
