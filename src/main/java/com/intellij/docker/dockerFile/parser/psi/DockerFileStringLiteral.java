/*
 * Memberless literal type, the element of JSON-form parameter lists.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileStringLiteral extends DockerPsiCompositeElement {
}
