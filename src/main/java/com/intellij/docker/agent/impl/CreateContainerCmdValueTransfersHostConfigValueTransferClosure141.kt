/*
 * An unbound reference to withUtSMode, called with the HostConfig first and then the new value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure141 = HostConfig::withUtSMode
