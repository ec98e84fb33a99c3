// Stand-in for the IDE platform's ProcessOutput: collected stdout, stderr and exit code of a finished process.
package com.intellij.execution.process;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private Integer myExitCode;
  private boolean myTimeout;
  private boolean myCancelled;

  public ProcessOutput() {
  }

  public ProcessOutput(int exitCode) {
    myExitCode = exitCode;
  }

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout, boolean cancelled) {
    myStdout.append(stdout);
    myStderr.append(stderr);
    myExitCode = exitCode;
    myTimeout = timeout;
    myCancelled = cancelled;
  }

  public void appendStdout(String text) {
    if (text != null) myStdout.append(text);
  }

  public void appendStderr(String text) {
    if (text != null) myStderr.append(text);
  }

  public @NotNull String getStdout() {
    return myStdout.toString();
  }

  public @NotNull String getStderr() {
    return myStderr.toString();
  }

  public @NotNull List<String> getStderrLines() {
    return splitLines(getStderr());
  }

  private static List<String> splitLines(String text) {
    List<String> lines = new ArrayList<>();
    for (String line : text.split("\\r?\\n")) {
      if (!line.isEmpty()) lines.add(line);
    }
    return lines;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public int getExitCode() {
    return myExitCode == null ? -1 : myExitCode;
  }

  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setCancelled() {
    myCancelled = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  public boolean checkSuccess(@NotNull Logger logger) {
    if (getExitCode() != 0 || isTimeout() || isCancelled()) {
      logger.info("Process failed: exit code " + getExitCode() + (isTimeout() ? ", timeout" : "") + (isCancelled() ? ", cancelled" : "") +
                  "\nstderr: " + getStderr() + "\nstdout: " + getStdout());
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "{exitCode=" + myExitCode + ", stdout=" + myStdout + ", stderr=" + myStderr + "}";
  }
}
