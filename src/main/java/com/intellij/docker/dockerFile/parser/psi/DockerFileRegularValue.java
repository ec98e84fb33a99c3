/*
 * Memberless value type shared by options, env declarations and label definitions.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileRegularValue extends DockerPsiCompositeElement {
}
