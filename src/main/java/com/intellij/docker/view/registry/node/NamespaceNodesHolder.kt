package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Loads the registry's namespaces once, in a scope of its own under [scope], and keeps their nodes.
 * [close] cancels that scope, so loads still running for a dropped context stop.
 */
internal class NamespaceNodesHolder(
  private val registry: DockerRegistry,
  scope: CoroutineScope,
  private val configuration: DockerRegistryConfiguration,
) {
  private val myScope: CoroutineScope = scope.childScope(supervisor = true)

  private val myNamespaceNodes: SuspendingLazy<List<DockerNamespaceNode>> = myScope.suspendingLazy {
    registry.getNamespaces().map { DockerNamespaceNode(configuration, it, myScope) }
  }

  /**
   * True until the first load has ended, with nodes or with an error.
   */
  val isLoading: Boolean
    get() = !myNamespaceNodes.isInitialized()

  suspend fun getNamespaceNodes(): List<DockerNamespaceNode> = myNamespaceNodes.getValue()

  fun close() {
    myScope.cancel()
  }
}
