/*
 * Builds a flow of image search results from one registry provider for a typed prefix, choosing
 * how to produce it by whether the prefix contains a colon.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.view.registry.DockerRegistryProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

internal class DockerRegistryImageSearchResultProviderQueryAsFlowClosure(
  private val prefix: String,
) : suspend (DockerRegistryProvider) -> Flow<Result<List<DockerSearch.LookupElement>>> {

  override suspend fun invoke(registryProvider: DockerRegistryProvider): Flow<Result<List<DockerSearch.LookupElement>>> {
    // For "host:5000/app:la" the trimmed prefix is "host:5000/app"; only the text after the last
    // colon is dropped.
    return if (":" in prefix) {
      // Drop everything after the last ':' so that only the repository part is looked up
      val normalizedPrefix = prefix
        .replaceAfterLast(":", "")
        .removeSuffix(":")
      channelFlow(DockerRegistryImageSearchResultProviderQueryAsFlowClosure1x1(registryProvider, normalizedPrefix))
    }
    else {
      registryProvider.repositoryNodes(prefix)
        .let { flow ->
          channelFlow {
            // The collector is given the producer scope, so what it collects can be sent into this
            // channel flow.
            flow.collect(DockerRegistryImageSearchResultProviderQueryAsFlowInvokeSuspendInlinedMapSuccessfulResultsClosure1x1x1(this))
          }
        }
    }
  }
}
