/*
 * PSI node for a LABEL instruction. getLabelDefList returns its key-value definitions in source
 * order, and an empty list rather than null when none were parsed.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DockerFileLabelCommandImpl extends DockerPsiCommandImpl implements DockerFileLabelCommand {
  public DockerFileLabelCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitLabelCommand(this);
  }

  @Override
  @NotNull
  public List<DockerFileLabelDef> getLabelDefList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileLabelDef.class);
  }
}
