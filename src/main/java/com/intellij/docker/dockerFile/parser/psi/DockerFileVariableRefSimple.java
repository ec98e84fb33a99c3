/*
 * Memberless variable reference kind, visited through visitVariableRefSimple.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefSimple extends DockerPsiCompositeElement {
}
