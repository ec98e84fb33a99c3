/*
 * Command type with no own accessors, visited through visitUserCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileUserCommand extends DockerPsiCommand {
}
