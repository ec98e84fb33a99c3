/*
 * An unbound reference that reads the device cgroup rules list from a given HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure14 = HostConfig::getDeviceCgroupRules
