/*
 * Command whose only accessor is an optional declaration child, null when absent.
 */
package com.intellij.docker.dockerFile.parser.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileArgCommand extends DockerPsiCommand {
  @Nullable
  DockerFileArgDeclaration getArgDeclaration();
}
