/*
 * Registry provider for Docker Hub: its configurator locks the address to the Hub host, and its
 * registry root is built by dockerHubRegistry without the configured address.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.dockerHubRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerHubRegistryProvider : DockerRegistryProvider() {
  override val registryName: String = "Docker Hub"
  override val id: String = "DockerHubRegistryProvider"

  override fun createConfigurator(): Configurator {
    // Address input is disabled: "registry.hub.docker.com" is shown; the Hub login needs username and password.
    return Configurator.Default(addressEnabled = false, addressDefaultText = "registry.hub.docker.com")
  }

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot {
    return DockerRegistryRoot(registry) {
      // No address is passed here; only the lambda's argument and the configuration's userdata
      // reach dockerHubRegistry.
      dockerHubRegistry(it, registry.userdata())
    }
  }
}
