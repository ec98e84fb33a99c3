// Stand-in for the IDE platform's Executor: a way to run a configuration (run, debug), known by its id.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public abstract class Executor {
  public abstract @NotNull String getId();

  public @NotNull String getActionName() {
    return getId();
  }

  public @NotNull String getToolWindowId() {
    return getId();
  }

  public Icon getIcon() {
    return null;
  }

  @Override
  public String toString() {
    return getId();
  }
}
