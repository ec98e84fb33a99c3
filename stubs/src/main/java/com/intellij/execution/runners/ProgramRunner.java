// Stand-in for the IDE platform's ProgramRunner: runs an ExecutionEnvironment; registered runners are found by id.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<? extends RunnerSettings>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** Told the content of a run once its process has started. */
  interface Callback {
    void processStarted(com.intellij.execution.ui.RunContentDescriptor descriptor);
  }

  static @Nullable ProgramRunner<?> findRunnerById(@NotNull String id) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (id.equals(runner.getRunnerId())) return runner;
    }
    return null;
  }

  static @Nullable ProgramRunner<?> getRunner(@NotNull String executorId, @NotNull RunProfile profile) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.canRun(executorId, profile)) return runner;
    }
    return null;
  }
}
