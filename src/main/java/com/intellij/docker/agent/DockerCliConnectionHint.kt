package com.intellij.docker.agent

/**
 * Tells how the docker CLI reaches the engine of a connection.
 */
sealed interface DockerCliConnectionHint

/**
 * The environment that points a CLI at the engine the hint names.
 */
fun createEnvVars(hint: DockerCliConnectionHint): Map<String, String> = when (hint) {
  is ExplicitDockerCliConnection -> hint.info.createEnvVars()
  is AlternativeContainerCliConnection -> hint.envs
  DefaultDockerCliConnection -> emptyMap()
}
