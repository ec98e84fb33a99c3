/*
 * Reads the LogConfig held by a given HostConfig; the declared return type lets it be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.LogConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure88 : (HostConfig) -> LogConfig? {
  override fun invoke(p1: HostConfig) = p1.logConfig
}
