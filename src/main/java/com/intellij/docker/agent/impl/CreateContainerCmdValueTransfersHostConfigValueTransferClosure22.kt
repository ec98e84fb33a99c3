/*
 * An unbound reference that reads the extra hosts entries from a given HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure22 = HostConfig::getExtraHosts
