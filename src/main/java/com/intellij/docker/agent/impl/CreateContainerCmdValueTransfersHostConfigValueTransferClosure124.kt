/*
 * Returns a HostConfig's PID mode string unchanged as a nullable value, so null passes through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure124 : (HostConfig) -> String? {
  override operator fun invoke(hostConfig: HostConfig): String? = hostConfig.pidMode
}
