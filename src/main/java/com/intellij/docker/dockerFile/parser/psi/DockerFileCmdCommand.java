/*
 * Command with an optional JSON-form parameters child, null when the command has none.
 */
package com.intellij.docker.dockerFile.parser.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileCmdCommand extends DockerPsiCommand {
  @Nullable
  DockerFileParametersInJsonForm getParametersInJsonForm();
}
