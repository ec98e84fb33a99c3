package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor

internal data class DockerRegistryRootContext(
  val executor: HttpRequestExecutor,
  val registry: DockerRegistry,
  val namespaceNodesHolder: NamespaceNodesHolder
) {
  /**
   * Closes the namespace node holder owned by this context; the request executor holds no open
   * resources (each request uses its own client).
   */
  fun close() {
    namespaceNodesHolder.close()
  }
}
