/*
 * PSI node for a HEALTHCHECK instruction that holds its options and may hold a nested CMD
 * instruction node as a direct child.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class DockerFileHealthCheckCommandImpl extends DockerPsiCommandImpl implements DockerFileHealthCheckCommand {
  public DockerFileHealthCheckCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitHealthCheckCommand(this);
  }

  /**
   * The nested CMD is looked up only among direct children and is null when absent.
   */
  @Override
  @Nullable
  public DockerFileCmdCommand getCmdCommand() {
    return PsiTreeUtil.getChildOfType(this, DockerFileCmdCommand.class);
  }

  /**
   * Returns the options in source order, and an empty list when the instruction has none.
   */
  @Override
  @NotNull
  public List<DockerFileRegularOption> getRegularOptionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileRegularOption.class);
  }
}
