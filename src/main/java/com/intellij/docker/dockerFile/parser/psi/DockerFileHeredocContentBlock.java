/*
 * Memberless content block, reached through getHeredocContentBlock.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileHeredocContentBlock extends DockerPsiCompositeElement {
}
