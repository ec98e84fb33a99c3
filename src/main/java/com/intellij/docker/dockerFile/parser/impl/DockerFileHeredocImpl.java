/*
 * PSI node for a heredoc attached to an instruction; the heredoc's body is held in a separate
 * content-block child.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileHeredocImpl extends DockerPsiCompositeElementImpl implements DockerFileHeredoc {
  public DockerFileHeredocImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitHeredoc(this);
  }

  /**
   * Returns the first direct content-block child, or null when the heredoc has no body node.
   */
  @Override
  @Nullable
  public DockerFileHeredocContentBlock getHeredocContentBlock() {
    return PsiTreeUtil.getChildOfType(this, DockerFileHeredocContentBlock.class);
  }
}
