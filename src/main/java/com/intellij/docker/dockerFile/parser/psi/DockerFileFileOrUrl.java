/*
 * Operand listed by the add-or-copy command, read as a not-null list of path segments.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileFileOrUrl extends DockerPsiCompositeElement {
  @NotNull
  List<DockerFilePathSegment> getPathSegmentList();
}
