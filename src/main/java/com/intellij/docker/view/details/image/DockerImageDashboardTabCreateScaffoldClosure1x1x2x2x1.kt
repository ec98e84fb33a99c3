/*
 * Suspending callback that asks the tab to remove its captured repo tag; a null tag throws
 * instead.
 */
package com.intellij.docker.view.details.image

import kotlinx.coroutines.CoroutineScope

internal class DockerImageDashboardTabCreateScaffoldClosure1x1x2x2x1(
  private val tab: DockerImageDashboardTab,
  private val repoTag: String?,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    tab.onRemoveTagAction(repoTag!!)
  }
}
