/*
 * PSI node for the post-processing form of a variable reference; it adds no getters and only
 * dispatches visitors to visitVariableRefPostProcessing.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class DockerFileVariableRefPostProcessingImpl extends DockerPsiCompositeElementImpl implements DockerFileVariableRefPostProcessing {
  public DockerFileVariableRefPostProcessingImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitVariableRefPostProcessing(this);
  }
}
