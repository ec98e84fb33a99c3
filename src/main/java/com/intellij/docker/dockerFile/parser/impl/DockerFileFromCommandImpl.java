/*
 * PSI node for a FROM instruction. Callers can read its options, its name chains and an optional
 * stage declaration, each found among the direct children on every call.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class DockerFileFromCommandImpl extends DockerPsiCommandImpl implements DockerFileFromCommand {
  public DockerFileFromCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitFromCommand(this);
  }

  /**
   * Returns null when the instruction declares no stage; only the first stage declaration child is
   * considered.
   */
  @Override
  @Nullable
  public DockerFileFromStageDeclaration getFromStageDeclaration() {
    return PsiTreeUtil.getChildOfType(this, DockerFileFromStageDeclaration.class);
  }

  /**
   * Returns every direct name chain child in source order, and an empty list rather than null when
   * none exist.
   */
  @Override
  @NotNull
  public List<DockerFileNameChain> getNameChainList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileNameChain.class);
  }

  @Override
  @NotNull
  public List<DockerFileRegularOption> getRegularOptionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileRegularOption.class);
  }
}
