/*
 * PSI node for parameters written as a JSON array; getStringLiteralList returns its string literal
 * children in source order.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DockerFileParametersInJsonFormImpl extends DockerPsiCompositeElementImpl implements DockerFileParametersInJsonForm {
  public DockerFileParametersInJsonFormImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitParametersInJsonForm(this);
  }

  /**
   * Only direct children are returned, and the list is empty when the array holds no literals.
   */
  @Override
  @NotNull
  public List<DockerFileStringLiteral> getStringLiteralList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileStringLiteral.class);
  }
}
