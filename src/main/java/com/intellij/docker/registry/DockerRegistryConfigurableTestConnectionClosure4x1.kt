/*
 * Suspend action that asks the selected item's provider to check the credentials in the scratch
 * configuration; the scope argument is unused.
 */
package com.intellij.docker.registry

import kotlinx.coroutines.CoroutineScope

internal class DockerRegistryConfigurableTestConnectionClosure4x1(
  private val selected: DockerRegistryConfigurable.RegistryItem,
  private val tempConfig: DockerRegistryConfigurable.RegistryForComparisonConfiguration,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    selected.provider.checkCredentials(tempConfig)
  }
}
