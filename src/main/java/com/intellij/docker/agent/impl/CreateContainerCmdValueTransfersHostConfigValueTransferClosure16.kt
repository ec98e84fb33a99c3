/*
 * An unbound reference that reads the DNS entries from a given HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure16 = HostConfig::getDns
