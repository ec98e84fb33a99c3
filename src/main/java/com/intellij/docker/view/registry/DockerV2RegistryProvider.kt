/*
 * Provider for Docker V2 registries. It keeps every default configurator option and accepts any
 * configuration without checks. Each root node builds its model with dockerV2Registry from the
 * address, an executor and the configuration's user data.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.dockerV2Registry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

/**
 * The private constructor means code outside this class cannot call the constructor.
 */
class DockerV2RegistryProvider private constructor() : DockerRegistryProvider() {
  override val registryName: String = "Docker V2"
  override val id: String = "DockerV2RegistryProvider"

  // No validation is performed for V2 registries
  override fun createConfigurator(): Configurator = object : Configurator.Default() {
    override fun validate(registry: DockerRegistryConfiguration) = Unit
  }

  /**
   * The model is created inside the lambda each time the root runs it with an executor.
   */
  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot =
    DockerRegistryRoot(registry) { executor ->
      dockerV2Registry(registry.address, executor, registry.userdata())
    }
}
