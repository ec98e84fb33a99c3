package com.intellij.docker.agent.registry.model

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

abstract class DockerRegistryDataSource<N : Any> {

  // Limits the number of concurrent requests per data source
  private val lock = Semaphore(15)

  /**
   * At most 15 requests run at once per data source; callers beyond that suspend until a permit is
   * released.
   */
  suspend fun requestWithPermit(): List<N> =
    lock.withPermit { request() }

  abstract suspend fun request(): List<N>
}
