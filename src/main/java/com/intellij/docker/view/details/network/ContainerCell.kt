/*
 * Pairs a container runtime with its settings on one network, as one row of the containers list.
 */
package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.runtimes.DockerApplicationRuntime

internal data class ContainerCell(val container: DockerApplicationRuntime, val config: Network.ContainerNetworkConfig)
