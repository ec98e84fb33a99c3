/*
 * Gives the details view for a single volume: a fixed help topic id and one tab, a
 * DockerVolumeDashboardTab built around this provider's runtime.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerVolumeDetailsProvider(private val runtime: DockerVolumeRuntime) : DockerRuntimeDetailsProvider {
  override val tabsHelpId: String
    get() = "Docker.interacting-with-volumes"

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(DockerVolumeDashboardTab(tabManager, runtime))
  }
}
