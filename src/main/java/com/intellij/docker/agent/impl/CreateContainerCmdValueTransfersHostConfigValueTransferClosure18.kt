/*
 * An unbound reference that reads the DNS options list from a given HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure18 = HostConfig::getDnsOptions
