/*
 * Reads the environment-variable array from a container config and returns it as is, so the result
 * may be null.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.settings.DockerEnvVar

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure10 : (DockerAgentContainerConfigImpl) -> Array<DockerEnvVar>? {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<DockerEnvVar>? = config.envVars
}
