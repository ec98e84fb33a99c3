/*
 * Command type with no accessors, visited through visitStopSignalCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileStopSignalCommand extends DockerPsiCommand {
}
