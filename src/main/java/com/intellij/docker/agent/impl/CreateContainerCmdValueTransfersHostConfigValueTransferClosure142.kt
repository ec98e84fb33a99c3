/*
 * An unbound reference to getUsernsMode, with the HostConfig passed in as the argument.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure142 = HostConfig::getUsernsMode
