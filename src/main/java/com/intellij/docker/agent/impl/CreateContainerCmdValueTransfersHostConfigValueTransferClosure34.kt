/*
 * Reads the LXC configuration array from a HostConfig as a single-argument function object; the
 * returned array may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.LxcConf

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure34 : (HostConfig) -> Array<LxcConf>? {
  override fun invoke(hostConfig: HostConfig): Array<LxcConf>? {
    return hostConfig.lxcConf
  }
}
