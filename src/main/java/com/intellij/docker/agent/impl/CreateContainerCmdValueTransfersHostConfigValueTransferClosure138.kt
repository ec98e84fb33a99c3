/*
 * An unbound reference that reads the runtime value from whatever HostConfig it is given.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure138 = HostConfig::getRuntime
