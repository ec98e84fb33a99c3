/*
 * Writes a nullable group-add string list into a HostConfig through withGroupAdd, passing the list
 * exactly as given, null included.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure25 : (HostConfig, List<String>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, groupAdd: List<String>?) {
    hostConfig.withGroupAdd(groupAdd)
  }
}
