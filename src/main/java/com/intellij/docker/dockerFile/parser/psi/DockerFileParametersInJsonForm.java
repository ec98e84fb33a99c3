/*
 * JSON-form parameter list, read as a not-null list of string literal children.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DockerFileParametersInJsonForm extends DockerPsiCompositeElement {
  @NotNull
  List<DockerFileStringLiteral> getStringLiteralList();
}
