/*
 * A setter lambda that passes a nullable DNS options list on to withDnsOptions and returns Unit
 * instead of the config.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure19: (HostConfig, List<String>?) -> Unit = { hostConfig: HostConfig, dnsOptions: List<String>? -> hostConfig.withDnsOptions(dnsOptions) }
