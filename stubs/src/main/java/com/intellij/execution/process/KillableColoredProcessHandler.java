// Stand-in for the IDE platform's KillableColoredProcessHandler: a KillableProcessHandler (colouring of output is not done here).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

/**
 * Output is passed on unchanged in this stub, while the platform decodes ANSI escape sequences
 * into coloured text.
 */
public class KillableColoredProcessHandler extends KillableProcessHandler {
  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, String commandLine) {
    super(process, commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @NotNull GeneralCommandLine commandLine) {
    super(process, commandLine.getCommandLineString(), commandLine.getCharset());
  }
}
