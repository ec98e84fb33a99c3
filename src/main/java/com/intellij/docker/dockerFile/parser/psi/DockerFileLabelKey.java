/*
 * Memberless key type, which getLabelKey declares required.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileLabelKey extends DockerPsiCompositeElement {
}
