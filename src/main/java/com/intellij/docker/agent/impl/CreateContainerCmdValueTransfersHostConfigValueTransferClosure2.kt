/*
 * An unbound reference that reads the binds from whatever HostConfig it is given.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure2 = HostConfig::getBinds
