package com.intellij.docker.agent

/**
 * Tells how the docker CLI reaches the engine of a connection.
 */
sealed interface DockerCliConnectionHint
