/*
 * PSI node for one ENV declaration whose value is free-form, made of a required IDENTIFIER name
 * and an optional any-value child.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

public class DockerFileEnvUnstructuredDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileEnvUnstructuredDeclaration {
  public DockerFileEnvUnstructuredDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitEnvUnstructuredDeclaration(this);
  }

  /**
   * Returns null when there is no any-value child; when there are several, only the first direct
   * one is returned.
   */
  @Override
  @Nullable
  public DockerFileAnyValue getAnyValue() {
    return PsiTreeUtil.getChildOfType(this, DockerFileAnyValue.class);
  }

  /**
   * The not-null lookup treats a missing IDENTIFIER child as an error, so call this only on
   * declarations that have a name.
   */
  @Override
  @NotNull
  public PsiElement getDeclaredName() {
    return findNotNullChildByType(IDENTIFIER);
  }
}
