/*
 * Reads ipcMode from a given HostConfig and returns it as a nullable String.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure84 : (HostConfig) -> String? {
  override fun invoke(p1: HostConfig) = p1.ipcMode
}
