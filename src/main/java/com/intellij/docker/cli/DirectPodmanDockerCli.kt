package com.intellij.docker.cli

import com.intellij.docker.agent.cli.DockerCli

/**
 * Docker CLI that runs the Podman executable directly.
 */
internal class DirectPodmanDockerCli(podmanCliExecutor: PodmanCliExecutor) : CliExecutor(podmanCliExecutor.exePath), DockerCli
