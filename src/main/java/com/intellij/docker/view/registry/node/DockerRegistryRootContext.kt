package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor

internal data class DockerRegistryRootContext(
  val executor: HttpRequestExecutor,
  val registry: DockerRegistry,
  val namespaceNodesHolder: NamespaceNodesHolder
) {
  /**
   * Closes the request executor first, then the namespace node holder; both are owned by this
   * context.
   */
  fun close() {
    executor.close()
    namespaceNodesHolder.close()
  }
}
