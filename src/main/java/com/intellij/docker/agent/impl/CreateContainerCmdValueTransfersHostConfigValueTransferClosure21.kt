/*
 * A setter lambda that spreads the search array into the varargs of withDnsSearch and ignores the
 * returned config.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure21: (HostConfig, Array<String>) -> Unit = { hostConfig: HostConfig, search: Array<String> -> hostConfig.withDnsSearch(*search) }
