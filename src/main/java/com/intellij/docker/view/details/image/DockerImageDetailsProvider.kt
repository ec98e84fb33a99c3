/*
 * Supplies the details view for a single image runtime: each request from a tab manager returns
 * one dashboard tab bound to that runtime.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerImageDetailsProvider(private val runtime: DockerImageRuntime) : DockerRuntimeDetailsProvider {
  /**
   * A new tab is built on every call; nothing is cached here.
   */
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(
    DockerImageDashboardTab(tabManager, runtime)
  )
}
