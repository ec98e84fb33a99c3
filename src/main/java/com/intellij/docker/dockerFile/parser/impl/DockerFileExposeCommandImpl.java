/*
 * PSI node for an EXPOSE instruction; it adds no getters and only dispatches visitors to
 * visitExposeCommand.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class DockerFileExposeCommandImpl extends DockerPsiCommandImpl implements DockerFileExposeCommand {
  public DockerFileExposeCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitExposeCommand(this);
  }
}
