// Stand-in for the IDE platform's CapturingProcessRunner: starts a process handler, waits for it and returns what it printed and its exit code.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class CapturingProcessRunner {
  private final ProcessHandler myProcessHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(@NotNull ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {
        synchronized (myOutput) {
          if (outputType == ProcessOutputType.STDERR) myOutput.appendStderr(event.getText());
          else if (outputType != ProcessOutputType.SYSTEM) myOutput.appendStdout(event.getText());
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        synchronized (myOutput) {
          myOutput.setExitCode(event.getExitCode());
        }
      }
    });
  }

  public @NotNull ProcessOutput runProcess() {
    myProcessHandler.startNotify();
    myProcessHandler.waitFor();
    return myOutput;
  }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) {
    return runProcess(timeoutInMilliseconds, true);
  }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    myProcessHandler.startNotify();
    if (timeoutInMilliseconds <= 0) {
      myProcessHandler.waitFor();
    }
    else if (!myProcessHandler.waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      if (destroyOnTimeout) myProcessHandler.destroyProcess();
    }
    return myOutput;
  }
}
