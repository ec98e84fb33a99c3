// Stand-in for the IDE platform's DefaultDebugExecutor: the "Debug" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";

  @Override
  public @NotNull String getId() {
    return EXECUTOR_ID;
  }
}
