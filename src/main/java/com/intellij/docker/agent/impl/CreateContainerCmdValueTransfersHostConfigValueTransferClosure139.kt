/*
 * An unbound reference to withRuntime, called with the HostConfig first and then the new runtime.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure139 = HostConfig::withRuntime
