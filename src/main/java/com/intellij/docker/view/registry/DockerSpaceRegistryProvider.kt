/*
 * Registry provider for JetBrains Space: its configurator hides the username field and checks only
 * the password. Each root node builds its model with spaceRegistry, passing the address, an
 * executor and the configuration's user data.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.spaceRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerSpaceRegistryProvider: DockerRegistryProvider() {
  override val registryName: String = "JetBrains Space"
  override val id: String = "DockerSpaceRegistryProvider"

  // Only the second configurator option is set explicitly; the rest keep their defaults
  override fun createConfigurator(): Configurator = object : Configurator.Default(showUsername = false) {
    // The stored password is the only thing checked, through defaultPasswordValidation.
    override fun validate(registry: DockerRegistryConfiguration) =
      defaultPasswordValidation(registry.passwordSafe)
  }

  /**
   * The lambda runs only when the root supplies an executor, so the model is built then, not here.
   */
  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot =
    DockerRegistryRoot(registry) { executor ->
      spaceRegistry(registry.address, executor, registry.userdata())
    }
}
