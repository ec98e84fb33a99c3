/*
 * Streams repository lists from the provider's registries, using one coroutine per registry and
 * per matching namespace, and emits each namespace's result or failure as soon as it completes.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.node.DockerRepositoryNode
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

internal val logger by lazy { Logger.getInstance(DockerRegistryImageSearchResultProvider::class.java) }

internal fun DockerRegistryProvider.repositoryNodes(prefix: String): Flow<Result<List<DockerRepositoryNode>>> = channelFlow {
  for (registryNode in getAllRegistryNodes()) {
    launch {
      safeCatching {
        registryNode.getNamespaceNodes()
          .filter { namespaceNode ->
            val registryAddress = namespaceNode.namespace.registry.addresses.registryAddress.address
            // A namespace is kept when its label starts with the prefix, or when the prefix and
            // the registry address overlap; for example, prefix "docker.io/lib" with address
            // "docker.io" keeps all of that registry's namespaces.
            namespaceNode.namespace.label.startsWith(prefix) || prefix.startsWith(registryAddress) || registryAddress.startsWith(prefix)
          }
          .forEach { namespaceNode ->
            launch {
              val nodes = safeCatching { namespaceNode.getRepositoryNodes() }
              nodes.onFailure { logger.debug(it) }
              send(nodes)
            }

          }
      }.onFailure {
        logger.debug(it)
        // A registry whose namespaces cannot be listed yields one failed Result.
        send(Result.failure(it))
      }
    }
  }
}
