// Stand-in for the IDE platform's ExecutionEnvironment: what one run needs (executor, runner, profile, project) plus user data.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final RunnerAndConfigurationSettings mySettings;
  private final Project myProject;

  public ExecutionEnvironment(@NotNull Executor executor, @Nullable ProgramRunner<?> runner,
                              @NotNull RunnerAndConfigurationSettings settings, @NotNull Project project) {
    myExecutor = executor;
    myRunner = runner;
    mySettings = settings;
    myRunProfile = settings.getConfiguration();
    myProject = project;
  }

  public ExecutionEnvironment(@NotNull RunProfile runProfile, @NotNull Executor executor, @NotNull Project project,
                              @Nullable ProgramRunner<?> runner) {
    myExecutor = executor;
    myRunner = runner;
    mySettings = null;
    myRunProfile = runProfile;
    myProject = project;
  }

  public @NotNull Executor getExecutor() {
    return myExecutor;
  }

  /**
   * This stub accepts a null runner, while the platform requires a runner and never returns null
   * here.
   */
  public ProgramRunner<?> getRunner() {
    return myRunner;
  }

  public @NotNull RunProfile getRunProfile() {
    return myRunProfile;
  }

  public @Nullable RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  private ProgramRunner.Callback myCallback;

  public @Nullable ProgramRunner.Callback getCallback() {
    return myCallback;
  }

  public void setCallback(@Nullable ProgramRunner.Callback callback) {
    myCallback = callback;
  }

  public @Nullable RunProfileState getState() throws ExecutionException {
    return myRunProfile.getState(myExecutor, this);
  }
}
