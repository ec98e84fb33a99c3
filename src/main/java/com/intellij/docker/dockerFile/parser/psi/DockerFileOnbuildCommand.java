/*
 * Command type with no accessors beyond the inherited getKeyword.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileOnbuildCommand extends DockerPsiCommand {
}
