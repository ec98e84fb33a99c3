/*
 * Command type that adds no accessors to the inherited keyword.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileMaintainerCommand extends DockerPsiCommand {
}
