// Stand-in for the IDE platform's KillableProcessHandler: an OSProcessHandler that destroys the process and its descendants.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class KillableProcessHandler extends OSProcessHandler {
  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableProcessHandler(@NotNull Process process, String commandLine) {
    super(process, commandLine);
  }

  public KillableProcessHandler(@NotNull Process process, String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  @Override
  protected void destroyProcessImpl() {
    // Each call destroys the process tree outright in this stub; the platform first tries a soft
    // termination.
    myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
  }
}
