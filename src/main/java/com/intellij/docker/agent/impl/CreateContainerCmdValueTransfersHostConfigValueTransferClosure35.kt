/*
 * Writes a nullable LXC configuration array into a HostConfig, handing the whole array to
 * withLxcConf as a single argument rather than spreading it.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.LxcConf

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure35 : (HostConfig, Array<LxcConf>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, lxcConf: Array<LxcConf>?) {
    hostConfig.withLxcConf(lxcConf)
  }
}
