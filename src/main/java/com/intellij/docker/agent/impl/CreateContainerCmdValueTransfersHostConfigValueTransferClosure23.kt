/*
 * A setter lambda that spreads the hosts array into the varargs of withExtraHosts; it is typed to
 * return Unit, so the result is dropped.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure23: (HostConfig, Array<String>) -> Unit =
  { hostConfig: HostConfig, hosts: Array<String> -> hostConfig.withExtraHosts(*hosts) }
