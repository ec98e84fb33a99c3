/*
 * Returns a HostConfig's volume driver string unchanged as a nullable value, so null passes
 * through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure132 : (HostConfig) -> String? {
  override operator fun invoke(hostConfig: HostConfig): String? = hostConfig.volumeDriver
}
