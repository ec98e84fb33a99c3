/*
 * Command exposing its regular declarations as a not-null list, empty when there are none, plus
 * one optional unstructured declaration.
 */
package com.intellij.docker.dockerFile.parser.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileEnvCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList();

  @Nullable
  DockerFileEnvUnstructuredDeclaration getEnvUnstructuredDeclaration();
}
