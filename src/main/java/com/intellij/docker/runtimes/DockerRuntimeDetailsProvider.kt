/*
 * Declares how a runtime's details panel gets its tabs. An implementation returns the list of
 * tabs, and addTabsTo adds each one to the tab manager in list order. NO_DETAILS supplies no tabs.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

/**
 * Supplies the tabs of a runtime's details panel.
 */
fun interface DockerRuntimeDetailsProvider {
  val tabsHelpId: String?
    get() = null

  fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>>

  fun addTabsTo(tabManager: DockerTabManager) {
    provideTabsForTabManager(tabManager).forEach(tabManager::addTab)
  }

  companion object {
    @JvmField
    val NO_DETAILS: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider { emptyList() }
  }
}
