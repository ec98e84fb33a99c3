// Stand-in for the IDE platform's WSLDistribution: a WSL distribution known by its id; patching wraps a command in `wsl -d ID --exec`.
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WSLDistribution {
  private final String myMsId;

  public WSLDistribution(@NotNull String msId) {
    myMsId = msId;
  }

  public @NotNull String getMsId() {
    return myMsId;
  }

  public @NotNull String getId() {
    return myMsId;
  }

  public @NotNull String getPresentableName() {
    return myMsId;
  }

  /**
   * Rewrites the command as wsl -d ID, then --cd DIR if set, then --exec EXE ARGS; the platform
   * version also handles environment passing, shell wrapping and path translation.
   */
  public <T extends GeneralCommandLine> @NotNull T patchCommandLine(@NotNull T commandLine, @Nullable Project project,
                                                                    @NotNull WSLCommandLineOptions options) throws ExecutionException {
    List<String> params = new ArrayList<>(commandLine.getParametersList().getList());
    String exe = commandLine.getExePath();
    commandLine.getParametersList().clearAll();
    commandLine.setExePath("wsl");
    commandLine.addParameters("-d", myMsId);
    if (options.getRemoteWorkingDirectory() != null) commandLine.addParameters("--cd", options.getRemoteWorkingDirectory());
    commandLine.addParameters("--exec", exe);
    commandLine.addParameters(params);
    return commandLine;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WSLDistribution other && other.myMsId.equals(myMsId);
  }

  @Override
  public int hashCode() {
    return myMsId.hashCode();
  }

  @Override
  public String toString() {
    return myMsId;
  }
}
