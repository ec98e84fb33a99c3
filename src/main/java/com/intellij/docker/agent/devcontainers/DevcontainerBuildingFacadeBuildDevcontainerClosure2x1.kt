/*
 * Prepares the sources path inside the agent container as root. Each command is awaited and throws
 * on error, so the steps run strictly in order and a failure stops the later ones.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import kotlinx.coroutines.CoroutineScope

/**
 * Creates the sources directory in the container and hands it over to the given user.
 */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x1(
  private val devcontainer: Devcontainer,
  private val sources: String,
  private val user: String,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    devcontainer.agentContainer.execCommandAsRoot("mkdir", "-p", sources).awaitAndThrowExceptionOnError()
    devcontainer.agentContainer.execCommandAsRoot("chown", "-R", user, sources).awaitAndThrowExceptionOnError()
    // The user value also serves as the group name here, so a group with that name must exist.
    devcontainer.agentContainer.execCommandAsRoot("chgrp", "-R", user, sources).awaitAndThrowExceptionOnError()
  }
}
