package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * One Dockerfile instruction, such as FROM or RUN.
 */
public interface DockerPsiCommand extends DockerPsiCompositeElement {
  /**
   * The instruction keyword; for ONBUILD and HEALTHCHECK this is their own keyword, not the nested one.
   */
  @NotNull
  PsiElement getKeyword();
}
