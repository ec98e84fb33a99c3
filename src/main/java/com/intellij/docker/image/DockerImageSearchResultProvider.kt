/*
 * Defines an extension point whose implementations each turn a typed prefix into a flow of
 * image-completion results. The companion fans one prefix out to every registered provider, and
 * its extension function flattens those results into single elements.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.merge

abstract class DockerImageSearchResultProvider {
  abstract fun queryAsFlow(prefix: String): Flow<Result<List<DockerSearch.LookupElement>>>

  companion object {
    val EP_NAME: ExtensionPointName<DockerImageSearchResultProvider> = ExtensionPointName.create("com.intellij.docker.image.completion.provider")

    // Failed results become empty flows, so one failing provider hides no others; flatMapMerge
    // collects batches concurrently, so element order is not fixed.
    fun Flow<Result<List<DockerSearch.LookupElement>>>.flatMapSuccessfulResults(): Flow<DockerSearch.LookupElement> =
      flatMapMerge { it.getOrNull()?.asFlow() ?: emptyFlow() }

    // With no registered extensions, merging the empty list yields an empty flow.
    fun queryAsFlow(prefix: String): Flow<Result<List<DockerSearch.LookupElement>>> = EP_NAME.extensionList.map { it.queryAsFlow(prefix) }.merge()
  }
}
