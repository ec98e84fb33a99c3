/*
 * Command type with no own accessors, visited through visitVolumeCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVolumeCommand extends DockerPsiCommand {
}
