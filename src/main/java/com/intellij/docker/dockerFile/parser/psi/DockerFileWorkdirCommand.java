/*
 * Command type with no own accessors, visited through visitWorkdirCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileWorkdirCommand extends DockerPsiCommand {
}
