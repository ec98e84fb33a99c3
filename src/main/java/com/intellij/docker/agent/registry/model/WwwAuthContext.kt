/*
 * Holds an auth challenge's realm and service, and derives the requested scope from the service.
 */
package com.intellij.docker.agent.registry.model

internal data class WwwAuthContext(val realm: String, val service: String) {

  /**
   * A service such as x.azurecr.io also asks for repository:*:*, while any other service asks for
   * catalog access only.
   */
  val scope = if (service.endsWith(".azurecr.io")) {
    "registry:catalog:*+repository:*:*"
  }
  else {
    "registry:catalog:*"
  }
}
