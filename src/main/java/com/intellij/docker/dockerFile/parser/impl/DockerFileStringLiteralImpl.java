/*
 * PSI node for a string literal; it has no getters of its own and only dispatches visitors to
 * visitStringLiteral.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class DockerFileStringLiteralImpl extends DockerPsiCompositeElementImpl implements DockerFileStringLiteral {
  public DockerFileStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitStringLiteral(this);
  }
}
