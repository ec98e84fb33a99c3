/*
 * The other declaration kind of an env command: a required name and an optional any-value child
 * instead of a regular value.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileEnvUnstructuredDeclaration extends DockerPsiCompositeElement {
  @Nullable
  DockerFileAnyValue getAnyValue();

  @NotNull
  PsiElement getDeclaredName();
}
