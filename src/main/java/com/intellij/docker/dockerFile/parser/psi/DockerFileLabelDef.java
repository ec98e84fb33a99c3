/*
 * One label definition: a key and an assign element, both annotated not-null, and a value that may
 * be null.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileLabelDef extends DockerPsiCompositeElement {
  @NotNull
  DockerFileLabelKey getLabelKey();

  @Nullable
  DockerFileRegularValue getRegularValue();

  @NotNull
  PsiElement getAssign();
}
