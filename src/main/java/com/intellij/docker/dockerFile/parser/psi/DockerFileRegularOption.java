/*
 * Option child whose identifier and value are both nullable, so callers check each before use.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileRegularOption extends DockerPsiCompositeElement {
  @Nullable
  DockerFileRegularValue getRegularValue();

  @Nullable
  PsiElement getIdentifier();
}
