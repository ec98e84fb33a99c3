/*
 * Memberless variable reference kind, visited through visitVariableRefPostProcessing.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefPostProcessing extends DockerPsiCompositeElement {
}
