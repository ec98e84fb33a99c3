/*
 * Deploys IJent into a Docker agent container and returns the POSIX API of the deployment.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.platform.ijent.IjentDeployer
import com.intellij.platform.ijent.IjentPosixApi

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
suspend fun DockerAgentContainer.createIjentApi(): IjentPosixApi {
  // Each call gets a fresh child of the Docker main coroutine scope.
  val posix = DockerIjentDeployingStrategy(DockerMainCoroutineScopeHolder.instance.createChildScope(),
                                           "Docker " + containerId,
                                           this)
  return IjentDeployer.deploy(posix).ijentApi
}
