package com.intellij.docker.agent

/**
 * docker cli connection info
 */
data class ExplicitDockerCliConnection(val info: DockerConnectionInfo) : DockerCliConnectionHint
