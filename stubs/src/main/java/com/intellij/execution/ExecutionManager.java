// Stand-in for the IDE platform's ExecutionManager: starts a run profile by calling the given starter.
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public class ExecutionManager {
  private static final Map<Project, ExecutionManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected ExecutionManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ExecutionManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, ExecutionManager::new);
  }

  /** Calls the starter; the content it gives (directly or as a promise) goes to the environment's callback. */
  public void startRunProfile(@NotNull ExecutionEnvironment environment, @NotNull Supplier<?> starter) {
    Object started = starter.get();
    if (started instanceof org.jetbrains.concurrency.Promise<?> promise) {
      try {
        started = promise.blockingGet(Integer.MAX_VALUE, java.util.concurrent.TimeUnit.MILLISECONDS);
      }
      catch (Exception e) {
        started = null;
      }
    }
    if (started instanceof com.intellij.execution.ui.RunContentDescriptor descriptor && environment.getCallback() != null) {
      environment.getCallback().processStarted(descriptor);
    }
  }
}
