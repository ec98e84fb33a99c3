package com.intellij.docker.agent

/**
 * Used as processes.cli.connection Helper Connection to help configuring the docker cli to connect to this container by default.
 */
data class AlternativeContainerCliConnection(val envs: Map<String, String>): DockerCliConnectionHint
