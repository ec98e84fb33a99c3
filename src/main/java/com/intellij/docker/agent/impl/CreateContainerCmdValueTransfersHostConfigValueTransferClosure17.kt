/*
 * A setter lambda that spreads the DNS array into the varargs of withDns and drops the returned
 * value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure17: (HostConfig, Array<String>) -> Unit = { hostConfig: HostConfig, dns: Array<String> -> hostConfig.withDns(*dns) }
