/*
 * Supplies the detail tabs for a container runtime: always a log tab and a dashboard tab, plus an
 * attach tab when the deferred runtime's deployment configuration asks for attaching. Tab
 * positions depend on the log-first advanced setting and on whether a deferred runtime exists.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.options.advanced.AdvancedSettings

class DockerContainerDetailsProvider(private val runtime: DockerApplicationRuntime) : DockerRuntimeDetailsProvider {

  override val tabsHelpId: String = "Docker.interacting-with-containers"

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return buildList {
      val deferredRuntime = runtime.deferredRuntime
      val isLogTabFirst = AdvancedSettings.getBoolean("docker.container.log.is.first.tab")
      // With the log tab first and a deferred runtime, positions are log 1, dashboard 2 and attach
      // 3; with neither, dashboard gets 0 and log gets 1.
      val logTab = DockerContainerLogTab(tabManager, runtime, (if (deferredRuntime != null) 1 else 0) + (if (isLogTabFirst) 0 else 1))
      add(logTab)
      val dashboardTab = DockerContainerDashboardTab(tabManager, runtime, (if (isLogTabFirst) 1 else 0) + (if (deferredRuntime != null) 1 else 0))
      add(dashboardTab)
      if (deferredRuntime != null) {
        val deploymentTask = DockerDeferredRuntime.getDeploymentTask(deferredRuntime)
        // A missing deployment task or configuration yields null, and the attach tab is then left
        // out.
        val deploymentConfiguration = deploymentTask?.configuration as DockerDeploymentConfiguration?
        if (deploymentConfiguration?.isAttachToContainerNeeded == true) {
          val containerControlTab = DockerAttachToContainerTab(tabManager, runtime, (if (isLogTabFirst) 1 else 0) + (if (deferredRuntime != null) 1 else 0) + 1)
          add(containerControlTab)
        }
      }
    }
  }
}
