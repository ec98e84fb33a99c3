/*
 * Adapts findPodmanExecutable to a suspend function of a coroutine scope, which returns the path
 * it finds or null.
 */
package com.intellij.docker.podman

import kotlinx.coroutines.CoroutineScope

internal class PodmanServiceLocalPodmanExecutablePathClosure : suspend (CoroutineScope) -> String? {
  override suspend fun invoke(scope: CoroutineScope): String? = findPodmanExecutable()
}
