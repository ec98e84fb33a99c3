/*
 * Streams tag lookup results from one registry provider into a producer channel. Repository nodes
 * matching the prefix are listed, and failures from that listing are sent as failed results. Each
 * repository's tags are then fetched in a coroutine launched in the producer scope.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.image.search.DockerSearch.LookupElement
import com.intellij.docker.agent.image.search.DockerSearch.LookupElement.Kind
import com.intellij.docker.agent.registry.model.fullPath
import com.intellij.docker.agent.util.flatCollect
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.unwrapResults
import com.intellij.docker.view.registry.DockerRegistryProvider
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal class DockerRegistryImageSearchResultProviderQueryAsFlowClosure1x1(
  private val registryProvider: DockerRegistryProvider,
  private val normalizedPrefix: String,
) : suspend (ProducerScope<Result<List<LookupElement>>>) -> Unit {

  override suspend fun invoke(scope: ProducerScope<Result<List<LookupElement>>>) {
    // Makes send and launch resolve against the producer scope, so the per-repository tag queries
    // run as children of that scope.
    with(scope) {
      registryProvider.repositoryNodes(normalizedPrefix)
        .unwrapResults { send(Result.failure(it)) }
        .flatCollect { repositoryNode ->
          // Query each repository's tags in parallel
          launch {
            // Each repository sends one Result: either its tags whose full path starts with the
            // prefix, as TAG elements, or the caught failure.
            safeCatching {
              repositoryNode.getTagNodes()
                .filter { it.tag.fullPath.startsWith(normalizedPrefix) }
                .map { LookupElement(it.tag.fullPath, null, Kind.TAG) }
            }.apply {
              // A failure is logged and still sent, so the consumer receives the error rather than
              // the repository silently contributing nothing.
              exceptionOrNull()?.let { logger.debug(it) }
              send(this)
            }
          }
        }
    }
  }
}
