// Stand-in for the IDE platform's standard runner of deployment run configurations (id "DeployToServer").
package com.intellij.remoteServer.impl.runtime;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.runners.RunContentKt;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public class DeployToServerRunner implements ProgramRunner<RunnerSettings> {
  @Override
  public @NotNull String getRunnerId() { return "DeployToServer"; }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Ignores executorId in this stub, so any executor qualifies; the IDE runner accepts only the
    // run and debug executors.
    return profile instanceof DeployToServerRunConfiguration;
  }

  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    ExecutionManager.getInstance(environment.getProject()).startRunProfile(environment, () -> {
      try {
        return Promise.resolve(RunContentKt.showRunContent(state.execute(environment.getExecutor(), this), environment));
      }
      catch (ExecutionException e) {
        throw new RuntimeException(e);
      }
    });
  }
}
