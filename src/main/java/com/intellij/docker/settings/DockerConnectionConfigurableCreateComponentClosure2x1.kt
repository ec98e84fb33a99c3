/*
 * A suspending callback that ignores its scope argument and has the configurable recompute which
 * connection components are available.
 */
package com.intellij.docker.settings

import kotlinx.coroutines.CoroutineScope

internal class DockerConnectionConfigurableCreateComponentClosure2x1(private val configurable: DockerConnectionConfigurable) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.updateConnectionComponentsAvailability()
  }
}
