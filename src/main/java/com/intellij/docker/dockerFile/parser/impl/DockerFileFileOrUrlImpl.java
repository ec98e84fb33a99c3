/*
 * PSI node for a file-or-URL operand. getPathSegmentList returns its direct path segment children
 * in source order, and an empty list when there are none.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DockerFileFileOrUrlImpl extends DockerPsiCompositeElementImpl implements DockerFileFileOrUrl {
  public DockerFileFileOrUrlImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitFileOrUrl(this);
  }

  @Override
  @NotNull
  public List<DockerFilePathSegment> getPathSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFilePathSegment.class);
  }
}
