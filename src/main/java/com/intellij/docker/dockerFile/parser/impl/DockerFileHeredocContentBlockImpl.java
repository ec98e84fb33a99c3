/*
 * PSI node for the body of a heredoc; it has no getters and only dispatches visitors to
 * visitHeredocContentBlock.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class DockerFileHeredocContentBlockImpl extends DockerPsiCompositeElementImpl implements DockerFileHeredocContentBlock {
  public DockerFileHeredocContentBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitHeredocContentBlock(this);
  }
}
