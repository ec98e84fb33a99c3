/*
 * Writes a nullable security options string list into a HostConfig through withSecurityOpts,
 * passing it through exactly as given.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure39 : (HostConfig, List<String>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, securityOpts: List<String>?) {
    hostConfig.withSecurityOpts(securityOpts)
  }
}
