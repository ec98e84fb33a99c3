/*
 * An unbound reference to HostConfig's getUtSMode, with the config passed in as the argument.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure140 = HostConfig::getUtSMode
