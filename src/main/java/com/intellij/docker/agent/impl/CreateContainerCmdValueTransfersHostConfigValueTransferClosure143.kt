/*
 * An unbound reference to withUsernsMode, called with the HostConfig first and then the new value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure143 = HostConfig::withUsernsMode
