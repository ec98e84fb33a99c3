// Stand-in for the IDE platform's PersistentStateComponent: a component with a state bean (the stand-in keeps defaults; nothing is stored).
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();

  void loadState(@NotNull T state);
}
