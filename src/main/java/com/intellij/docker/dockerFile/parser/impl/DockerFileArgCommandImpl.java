/*
 * PSI node for an ARG instruction; visitors reach it through accept, and callers get its
 * declaration child through getArgDeclaration.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileArgCommandImpl extends DockerPsiCommandImpl implements DockerFileArgCommand {
  public DockerFileArgCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitArgCommand(this);
  }

  /**
   * Returns the first direct declaration child, or null when none is present.
   */
  @Override
  @Nullable
  public DockerFileArgDeclaration getArgDeclaration() {
    return PsiTreeUtil.getChildOfType(this, DockerFileArgDeclaration.class);
  }
}
