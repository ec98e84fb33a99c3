package com.intellij.docker.agent

/**
 * Used as processes.cli.connection Helper Connection to help configuring the docker cli to connect to the default docker host.
 */
data object DefaultDockerCliConnection : DockerCliConnectionHint
