// Stand-in for the IDE platform's RunConfigurationBeforeRunProviderDelegate: a hook called before a run configuration starts.
package com.intellij.execution.impl;

import com.intellij.execution.runners.ExecutionEnvironment;
import org.jetbrains.annotations.NotNull;

public interface RunConfigurationBeforeRunProviderDelegate {
  void beforeRun(@NotNull ExecutionEnvironment environment);
}
