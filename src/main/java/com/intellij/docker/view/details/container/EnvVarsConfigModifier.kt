/*
 * Writes a list of environment variables into a create-container command.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.util.withEnv

internal class EnvVarsConfigModifier : ConfigModifier<DockerEnvVar> {
  override fun modifyConfig(data: List<DockerEnvVar>, config: CreateContainerCmd) {
    // Turns the list into the array form that withEnv takes; an empty list yields an empty array.
    config.withEnv(data.toTypedArray())
  }
}
