/*
 * An unbound reference to withPidsLimit, called with the HostConfig first and then the new limit.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure137 = HostConfig::withPidsLimit
