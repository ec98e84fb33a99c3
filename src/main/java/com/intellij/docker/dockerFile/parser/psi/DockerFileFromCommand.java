/*
 * Command with an optional stage declaration and not-null lists of name chains and options. The
 * image-name pattern in the utilities matches words whose grandparent is this type.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileFromCommand extends DockerPsiCommand {
  @Nullable
  DockerFileFromStageDeclaration getFromStageDeclaration();

  @NotNull
  List<DockerFileNameChain> getNameChainList();

  @NotNull
  List<DockerFileRegularOption> getRegularOptionList();
}
