/*
 * PSI node for an ADD or COPY instruction that visitors reach through accept. Each getter looks up
 * typed children directly in the node on every call and keeps no cache, so results follow the
 * current tree.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

public class DockerFileAddOrCopyCommandImpl extends DockerPsiCommandImpl implements DockerFileAddOrCopyCommand {
  public DockerFileAddOrCopyCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitAddOrCopyCommand(this);
  }

  /**
   * Returns the first direct heredoc child, or null when there is none; deeper descendants are not
   * searched.
   */
  @Override
  @Nullable
  public DockerFileHeredoc getHeredoc() {
    return PsiTreeUtil.getChildOfType(this, DockerFileHeredoc.class);
  }

  @Override
  @Nullable
  public DockerFileParametersInJsonForm getParametersInJsonForm() {
    return PsiTreeUtil.getChildOfType(this, DockerFileParametersInJsonForm.class);
  }

  @Override
  @NotNull
  public List<DockerFileFileOrUrl> getFileOrUrlList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileFileOrUrl.class);
  }

  @Override
  @NotNull
  public List<DockerFileRegularOption> getRegularOptionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileRegularOption.class);
  }

  /**
   * Each keyword getter returns null when no direct child has that token type, so a caller can
   * test which keyword began the instruction.
   */
  @Override
  @Nullable
  public PsiElement getAddKeyword() {
    return findChildByType(ADD);
  }

  @Override
  @Nullable
  public PsiElement getCopyKeyword() {
    return findChildByType(COPY);
  }
}
