// Stand-in for the IDE platform's PtyCommandLine: a command line asking for a terminal; here it starts a plain process with the recorded size options.
package com.intellij.execution.configurations;

import com.intellij.execution.process.LocalPtyOptions;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Options are only recorded: process creation is inherited unchanged and uses plain pipes, whereas
 * the platform class starts a pseudo-terminal.
 */
public class PtyCommandLine extends GeneralCommandLine {
  private LocalPtyOptions.Builder myOptions = LocalPtyOptions.defaults().builder();

  public PtyCommandLine() {
  }

  public PtyCommandLine(@NotNull List<String> command) {
    super(command);
  }

  public static @NotNull LocalPtyOptions getDefaultPtyOptions() {
    return LocalPtyOptions.defaults();
  }

  public @NotNull PtyCommandLine withConsoleMode(boolean consoleMode) {
    myOptions.consoleMode(consoleMode);
    return this;
  }

  public @NotNull PtyCommandLine withInitialColumns(int columns) {
    myOptions.initialColumns(columns);
    return this;
  }

  public @NotNull PtyCommandLine withInitialRows(int rows) {
    myOptions.initialRows(rows);
    return this;
  }

  public @NotNull PtyCommandLine withOptions(@NotNull LocalPtyOptions options) {
    myOptions = options.builder();
    return this;
  }

  public @NotNull LocalPtyOptions getPtyOptions() {
    return myOptions.build();
  }

  public boolean isConsoleMode() {
    return myOptions.build().getConsoleMode();
  }
}
