/*
 * Command type with no accessors beyond the inherited keyword.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileExposeCommand extends DockerPsiCommand {
}
