/*
 * Registry provider for GitLab. Its configurator locks the address field, shows "gitlab.com"
 * there, and titles the password field as a token. Its registry root is built from the configured
 * address.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.gitlabRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerGitlabRegistryProvider : DockerRegistryProvider() {
  override val registryName: String = "GitLab"
  override val id: String = "DockerGitlabRegistryProvider"

  override fun createConfigurator(): Configurator {
    return object: Configurator.Default(addressEnabled = false, passwordTitle = DockerBundle.message("DockerRegistryConfigurable.token.text"), addressDefaultText = "gitlab.com") {
      /**
       * Validation is replaced so that only the password value is checked.
       */
      override fun validate(registry: DockerRegistryConfiguration) {
        defaultPasswordValidation(registry.passwordSafe)
      }
    }
  }

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot {
    return DockerRegistryRoot(registry) {
      // Unlike the Docker Hub provider, this passes the configured address, together with the
      // lambda's argument and the configuration's userdata.
      gitlabRegistry(registry.address, it, registry.userdata())
    }
  }
}
