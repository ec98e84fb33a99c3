/*
 * Runs a registry search for a typed image prefix and returns the outcome as a one-element flow of
 * Result, logging failures at debug level instead of throwing them.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.util.safeCatching
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeout

/**
 * Provides image search results using [DockerSearch].
 * Failures are logged and emitted as failed results.
 */
internal class DockerDefaultImageSearchResultProvider : DockerImageSearchResultProvider() {
  companion object {
    private val logger = logger<DockerDefaultImageSearchResultProvider>()
  }

  /**
   * Built on the first query, so no DockerSearch exists until completion actually searches.
   */
  private val mySearch: DockerSearch by lazy { DockerSearch() }

  override fun queryAsFlow(prefix: String): Flow<Result<List<DockerSearch.LookupElement>>> {
    return flow {
      // If the search runs past 15 seconds, withTimeout throws TimeoutCancellationException out of
      // the flow, so that query emits no result.
      withTimeout(15_000) {
        val result = safeCatching {
          mySearch.searchForCompletions(prefix)
        }.onFailure {
          logger.debug(it.message, it)
        }

        emit(result)
      }
    }
  }
}
