package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class DockerPsiCommandImpl extends DockerPsiCompositeElementImpl implements DockerPsiCommand {
  public DockerPsiCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitDockerPsiCommand(this);
  }

  @Override
  public @NotNull PsiElement getKeyword() {
    // A nested keyword, such as CMD under HEALTHCHECK, sits in its own child node, so the first
    // direct keyword child is this command's own.
    return notNullChild(findChildByType(DockerTokenTypeSets.COMMANDS));
  }
}
