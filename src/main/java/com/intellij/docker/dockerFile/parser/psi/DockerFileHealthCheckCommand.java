/*
 * Command with options and an optional nested CMD child, whose keyword getKeyword passes over in
 * favour of this command's own.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileHealthCheckCommand extends DockerPsiCommand {
  @Nullable
  DockerFileCmdCommand getCmdCommand();

  @NotNull
  List<DockerFileRegularOption> getRegularOptionList();
}
