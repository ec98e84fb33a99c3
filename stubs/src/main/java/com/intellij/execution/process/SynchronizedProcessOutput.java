// Stand-in for the IDE platform's SynchronizedProcessOutput: a ProcessOutput safe to fill from several threads.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class SynchronizedProcessOutput extends ProcessOutput {
  @Override
  public synchronized void appendStdout(String text) {
    super.appendStdout(text);
  }

  @Override
  public synchronized void appendStderr(String text) {
    super.appendStderr(text);
  }

  @Override
  public synchronized @NotNull String getStdout() {
    return super.getStdout();
  }

  @Override
  public synchronized @NotNull String getStderr() {
    return super.getStderr();
  }

  @Override
  public synchronized void setExitCode(int exitCode) {
    super.setExitCode(exitCode);
  }

  @Override
  public synchronized int getExitCode() {
    return super.getExitCode();
  }
}
