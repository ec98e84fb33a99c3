/*
 * Returns a HostConfig's Isolation value unchanged; the nullable result type lets an absent
 * isolation setting pass through to the caller.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Isolation

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure126 : (HostConfig) -> Isolation? {
  override operator fun invoke(hostConfig: HostConfig): Isolation? = hostConfig.isolation
}
