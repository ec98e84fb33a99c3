package com.intellij.docker.agent

import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.agent.impl.AuthConfigEx

/**
 * A pull command for the repository of [config], by digest when it has one, else by tag. Without
 * credentials in the config the client's own auth lookup applies.
 */
fun DockerAgent.preparePullImageCmd(config: DockerAgentRepositoryConfig): PullImageCmd =
  dockerClient.pullImageCmd(config.qualifiedRepository).apply {
    (config.digest ?: config.tag)?.let { withTag(it) }
    config.platform?.let { withPlatform(it) }
    config.authConfig?.let { withAuthConfig(AuthConfigEx(it)) }
  }
