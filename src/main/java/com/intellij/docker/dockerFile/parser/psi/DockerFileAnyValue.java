/*
 * Marker type with no members, visited through visitAnyValue.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileAnyValue extends DockerPsiCompositeElement {
}
