/*
 * Command type with no own accessors, visited through visitRunCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileRunCommand extends DockerPsiCommand {
}
