/*
 * A setter lambda that passes a possibly null rules list straight to withDeviceCgroupRules; it is
 * typed to return Unit, so the result is dropped.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal val CreateContainerCmdValueTransfersHostConfigValueTransferClosure15: (HostConfig, List<String>?) -> Unit = { hostConfig: HostConfig, deviceCgroupRules: List<String>? -> hostConfig.withDeviceCgroupRules(deviceCgroupRules) }
