package com.intellij.docker.registry

import com.intellij.docker.agent.image.search.DockerSearch.LookupElement
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.docker.view.registry.DockerRegistryProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge

/**
 * Registry image search result provider.
 *
 * Queries the image search results from all registered registry providers.
 */
class DockerRegistryImageSearchResultProvider : DockerImageSearchResultProvider() {

  /**
   * Every registry provider becomes its own inner flow and flatMapMerge runs them concurrently, so
   * results arrive in completion order, not provider order. A slow or failing provider does not
   * hold back the others.
   */
  override fun queryAsFlow(prefix: String): Flow<Result<List<LookupElement>>> =
    DockerRegistryProvider.EP_NAME.extensionList.asFlow()
      .flatMapMerge(transform = DockerRegistryImageSearchResultProviderQueryAsFlowClosure(prefix))
}
