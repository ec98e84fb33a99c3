/*
 * Memberless name chain, listed as children by a from command.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileNameChain extends DockerPsiCompositeElement {
}
