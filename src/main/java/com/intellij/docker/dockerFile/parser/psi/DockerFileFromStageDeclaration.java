/*
 * Stage declaration of a from command, holding only a name element annotated not-null.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface DockerFileFromStageDeclaration extends DockerPsiCompositeElement {
  @NotNull
  PsiElement getDeclaredName();
}
