/*
 * Command whose label definitions come as one not-null list, possibly empty.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileLabelCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileLabelDef> getLabelDefList();
}
