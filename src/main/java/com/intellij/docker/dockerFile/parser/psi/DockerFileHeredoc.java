/*
 * Heredoc child of an add-or-copy command, whose content block child may be null.
 */
package com.intellij.docker.dockerFile.parser.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileHeredoc extends DockerPsiCompositeElement {
  @Nullable
  DockerFileHeredocContentBlock getHeredocContentBlock();
}
