/*
 * Memberless segment type, listed by a file-or-url operand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFilePathSegment extends DockerPsiCompositeElement {
}
