package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import kotlinx.coroutines.CoroutineScope

/**
 * Asks on the EDT whether the selected connections are to be deleted.
 */
internal class DockerServiceViewDeleteProviderDeleteElementClosure1x1x2(
  private val runtimes: List<DockerRuntime>,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean = DockerDeleteConfirmation.getUserConfirmation(runtimes.size)
}
