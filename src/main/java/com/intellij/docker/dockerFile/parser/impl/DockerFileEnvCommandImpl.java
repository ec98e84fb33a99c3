/*
 * PSI node for an ENV instruction that offers two views of its contents: a list of regular
 * declarations and a single unstructured declaration. Each view is read from the direct children
 * on every call.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class DockerFileEnvCommandImpl extends DockerPsiCommandImpl implements DockerFileEnvCommand {
  public DockerFileEnvCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitEnvCommand(this);
  }

  /**
   * Returns the children in source order, and an empty list rather than null when there are no
   * regular declarations.
   */
  @Override
  @NotNull
  public List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileEnvRegularDeclaration.class);
  }

  /**
   * Only the first unstructured declaration child is returned, and null means none is present.
   */
  @Override
  @Nullable
  public DockerFileEnvUnstructuredDeclaration getEnvUnstructuredDeclaration() {
    return PsiTreeUtil.getChildOfType(this, DockerFileEnvUnstructuredDeclaration.class);
  }
}
