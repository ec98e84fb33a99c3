/*
 * Runs chmod 555 as root on the IJent path in the container, making it read-and-execute for
 * everyone.
 */
package com.intellij.docker.ijent

import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot

private suspend fun DockerIjentDeployingStrategy.makeIjentExecutable(ijentPath: String) {
  container.execCommandAsRoot("sh", "-c", "chmod 555 $ijentPath").awaitAndThrowExceptionOnError()
}
