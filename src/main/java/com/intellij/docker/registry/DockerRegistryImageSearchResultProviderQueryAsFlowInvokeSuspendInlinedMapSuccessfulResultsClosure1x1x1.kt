package com.intellij.docker.registry

import com.intellij.docker.agent.image.search.DockerSearch.LookupElement
import com.intellij.docker.agent.image.search.DockerSearch.LookupElement.Kind
import com.intellij.docker.agent.registry.model.fullPath
import com.intellij.docker.view.registry.node.DockerRepositoryNode
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sends each result on as lookup elements, one image per repository node; a failure is sent on
 * unchanged.
 */
internal class DockerRegistryImageSearchResultProviderQueryAsFlowInvokeSuspendInlinedMapSuccessfulResultsClosure1x1x1(
  private val scope: ProducerScope<Result<List<LookupElement>>>,
) : FlowCollector<Result<List<DockerRepositoryNode>>> {
  override suspend fun emit(value: Result<List<DockerRepositoryNode>>) {
    scope.send(value.map { nodes -> nodes.map { LookupElement(it.repository.fullPath, null, Kind.IMAGE) } })
  }
}
