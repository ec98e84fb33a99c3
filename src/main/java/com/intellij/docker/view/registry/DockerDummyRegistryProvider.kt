/*
 * Generic fallback registry provider: it accepts configurations with no provider id or with its
 * own id, offers the default configurator, and refuses to build a registry root.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.registry.node.DockerRegistryRoot

class DockerDummyRegistryProvider : DockerRegistryProvider() {
  override val registryName: String = "Generic"
  override val id: String = "DockerDummyRegistryProvider"

  override fun isApplicableTo(registry: DockerRegistryConfiguration): Boolean {
    // A null provider id also matches, so configurations saved without one fall to this provider.
    return registry.registryProviderId == null || registry.registryProviderId == id
  }

  override fun createConfigurator(): Configurator {
    return Configurator.Default()
  }

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot {
    // Any attempt to browse a registry through this provider fails with a localized error.
    throw UnsupportedOperationException(DockerBundle.message("DockerRegistryConfigurable.error.unsupporded.registry"))
  }
}
