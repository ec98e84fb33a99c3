/*
 * Runs as a suspendable function object: one authorized GET on the repository's v2 tags list, with
 * each returned tag wrapped as V2Tag.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo

// Loads up to [limit] tags of the given repository.
internal class DockerV2RegistryDockerV2RegistryClosure1x4x3x1(private val executor: HttpRequestExecutor,
                                                              private val addresses: DockerRegistry.Addresses,
                                                              private val repository: DockerRegistryBase.Namespace.Repository.Builder<V2Namespace, V2Repository, V2Tag>,
                                                              private val limit: Int)
  : suspend () -> List<V2Tag> {
  override suspend fun invoke(): List<V2Tag> {
    // The repository name is inserted as is, so limit 50 for name app gives
    // .../v2/app/tags/list?n=50.
    val url = "${addresses.apiAddress}/v2/${repository.repository.name}/tags/list?n=$limit"
    val resp = executor.httpGet(url, "Authorization" to repository.context.authHeader)
    // A null tags field yields an empty list rather than an error.
    return resp.mapJsonTo<V2TagsResponse>()
      .tags.orEmpty()
      .map { V2Tag(it) }
  }
}
