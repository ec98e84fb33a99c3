/*
 * Provides two in-place CreateContainerCmd adjustments, each returned for chaining, that reconcile
 * port bindings with exposed ports. One rebuilds the host config's bindings and keeps only ports
 * with at least one binding. The other exposes any bound container port that is not yet exposed.
 */
@file:JvmName("ContainerExposedPortsKt")

package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Ports
import java.util.ArrayList

internal fun CreateContainerCmd.withoutUnboundExposedPorts(): CreateContainerCmd {
  // Without a host config there are no bindings to prune, so the command is returned untouched.
  val hostConfig = hostConfig ?: return this
  val oldPorts = hostConfig.portBindings
  val newPorts = Ports()
  val bindings: Map<ExposedPort, Array<Ports.Binding>?> = oldPorts?.bindings ?: mutableMapOf()
  for ((key, value) in bindings) {
    // A key whose binding array is null or empty adds nothing to newPorts, so it is dropped.
    value?.forEach { nextBinding ->
      newPorts.bind(key, nextBinding)
    }
  }
  hostConfig.withPortBindings(newPorts)
  withHostConfig(hostConfig)
  return this
}

internal fun CreateContainerCmd.withAllBoundPortsExposed(): CreateContainerCmd {
  val allExposed = exposedPorts ?: emptyArray()
  val exposedByPort = allExposed.associateBy { it.port }
  val bindingsMap: Map<ExposedPort, Array<Ports.Binding>?> = hostConfig?.portBindings?.bindings ?: emptyMap()
  // expose unexposed but bound container ports
  val notExposedWithBindings = bindingsMap.keys.filterNot { exposedByPort.containsKey(it.port) }
  if (notExposedWithBindings.isNotEmpty()) {
    val fixedExposed = ArrayList<ExposedPort>()
    fixedExposed.addAll(exposedByPort.values)
    fixedExposed.addAll(notExposedWithBindings)
    withExposedPorts(fixedExposed)
  }
  return this
}
