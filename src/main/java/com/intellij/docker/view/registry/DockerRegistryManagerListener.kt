/*
 * Keeps the registry service view in step with the registry list: on each add or removal it
 * publishes a reset event for DockerRegistryServiceViewContributor on the application message bus.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.application.ApplicationManager

private class DockerRegistryManagerListener : DockerRegistryManager.Listener {
  override fun registryAdded(registry: DockerRegistryConfiguration) {
    ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(ServiceEventListener.ServiceEvent.createResetEvent(
      DockerRegistryServiceViewContributor::class.java))
  }

  override fun registryRemoved(registry: DockerRegistryConfiguration) {
    // The removed registry's root is dropped first, because syncPublisher delivers the reset at
    // once and the view rebuilds right after.
    DockerRegistryProvider.removeRegistryRoot(registry)
    ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(ServiceEventListener.ServiceEvent.createResetEvent(
      DockerRegistryServiceViewContributor::class.java))
  }
}
