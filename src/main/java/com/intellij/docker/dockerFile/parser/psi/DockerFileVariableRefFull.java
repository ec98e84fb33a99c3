/*
 * Memberless variable reference kind, visited through visitVariableRefFull.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefFull extends DockerPsiCompositeElement {
}
