/*
 * Suspend action that runs a connection test on the given configurable; the scope argument is
 * unused.
 */
package com.intellij.docker.registry

import kotlinx.coroutines.CoroutineScope

internal class DockerRegistryConfigurableCreateOptionsPanelClosure2x1(
  private val configurable: DockerRegistryConfigurable,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.testConnection()
  }
}
