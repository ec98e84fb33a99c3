/*
 * Runs as a suspendable function object: one authorized GET on the registry's v2 catalog, with
 * each returned name wrapped as V2Repository.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo

// Loads up to [limit] repository names from the registry catalog.
internal class DockerV2RegistryDockerV2RegistryClosure1x4x2(private val executor: HttpRequestExecutor,
                                                            private val addresses: DockerRegistry.Addresses,
                                                            private val limit: Int,
                                                            private val namespace: DockerRegistryBase.Namespace.Builder<V2Namespace, V2Repository, V2Tag>)
  : suspend () -> List<V2Repository> {
  override suspend fun invoke(): List<V2Repository> {
    // With limit 100 the request becomes .../v2/_catalog?n=100, and no further pages are
    // requested.
    val url = "${addresses.apiAddress}/v2/_catalog?n=$limit"
    // The header is read from the namespace builder's context on each invocation.
    val resp = executor.httpGet(url, "Authorization" to namespace.context.authHeader)
    return resp.mapJsonTo<V2Catalog>()
      .repositories.map { V2Repository(it) }
  }
}
