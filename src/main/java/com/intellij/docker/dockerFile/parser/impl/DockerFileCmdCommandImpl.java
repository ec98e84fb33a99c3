/*
 * PSI node for a CMD instruction that exposes the JSON-array form of its parameters when that form
 * is present.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileCmdCommandImpl extends DockerPsiCommandImpl implements DockerFileCmdCommand {
  public DockerFileCmdCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitCmdCommand(this);
  }

  /**
   * Returns the first direct JSON-parameters child, or null when none exists, so callers must
   * handle a CMD without one.
   */
  @Override
  @Nullable
  public DockerFileParametersInJsonForm getParametersInJsonForm() {
    return PsiTreeUtil.getChildOfType(this, DockerFileParametersInJsonForm.class);
  }
}
