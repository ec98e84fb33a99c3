/*
 * Supplies the details tabs for a Docker network runtime: a single dashboard tab bound to that
 * runtime, plus the help id used for those tabs.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerNetworkRuntimeDetailsProvider(private val runtime: DockerNetworkRuntime) : DockerRuntimeDetailsProvider {

  override val tabsHelpId: String = "Docker.interacting-with-networks"

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(DockerNetworkDashboardTab(tabManager, runtime))
  }
}
