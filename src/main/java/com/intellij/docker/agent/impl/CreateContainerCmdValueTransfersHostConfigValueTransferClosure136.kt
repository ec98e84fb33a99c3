/*
 * An unbound reference to HostConfig's getPidsLimit, which takes the config to read as its
 * argument.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure136 = HostConfig::getPidsLimit
