// Stand-in for the IDE platform's ProgramRunnerUtil: runs a configuration with a registered runner, or by executing its state directly.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class ProgramRunnerUtil {
  private ProgramRunnerUtil() {
  }

  public static void executeConfiguration(@NotNull RunnerAndConfigurationSettings settings, @NotNull Executor executor) {
    RunConfiguration configuration = settings.getConfiguration();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, settings, configuration.getProject());
    try {
      if (runner != null) {
        runner.execute(environment);
      }
      else {
        // With no runner the state is executed directly, where the platform reports that no runner
        // fits and runs nothing.
        RunProfileState state = environment.getState();
        if (state != null) {
          start(state.execute(executor, DirectRunner.INSTANCE));
        }
      }
    }
    catch (ExecutionException e) {
      // Failures are only logged; the platform shows them to the user through its execution error
      // handling.
      Logger.getInstance(ProgramRunnerUtil.class).warn("Cannot run " + settings.getName(), e);
    }
  }

  private static void start(ExecutionResult result) {
    if (result == null || result.getProcessHandler() == null) return;
    if (result.getExecutionConsole() instanceof com.intellij.execution.ui.ConsoleView console) {
      console.attachToProcess(result.getProcessHandler());
    }
    result.getProcessHandler().startNotify();
  }

  private static final class DirectRunner implements ProgramRunner<com.intellij.execution.configurations.RunnerSettings> {
    static final DirectRunner INSTANCE = new DirectRunner();

    @Override
    public @NotNull String getRunnerId() {
      return "Direct";
    }

    @Override
    public boolean canRun(@NotNull String executorId, com.intellij.execution.configurations.@NotNull RunProfile profile) {
      return true;
    }

    @Override
    public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
      RunProfileState state = environment.getState();
      if (state != null) start(state.execute(environment.getExecutor(), this));
    }
  }
}
