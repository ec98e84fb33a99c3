@file:JvmName("DockerCliExecutorKt")

package com.intellij.docker.cli

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime

@JvmOverloads
suspend fun DockerPhysicalRuntime<*>.inspect(format: String? = null): String {
  // The type string is the docker object kind passed to inspect; unsupported runtimes throw
  // instead of guessing.
  val (type, id) = when (this) {
    is DockerImageRuntime -> "image" to id
    is DockerVolumeRuntime -> "volume" to id
    is DockerNetworkRuntime -> "network" to id
    is DockerContainerRuntime -> "container" to id
    else -> throw RuntimeException("Unknown runtime type ${this::class.simpleName}")
  }
  // The CLI comes from the runtime's own agent, so inspection targets the same daemon.
  val cli: DockerCli = context.agent.cliFacade.docker()
  return cli.inspect(type, id, format)
}
