package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

/**
 * A composite node of the Dockerfile PSI tree; every PSI class the parser creates implements it.
 */
public interface DockerPsiCompositeElement extends PsiElement {
}
