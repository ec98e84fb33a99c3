/*
 * Command type with no own accessors, visited through visitShellCommand.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileShellCommand extends DockerPsiCommand {
}
