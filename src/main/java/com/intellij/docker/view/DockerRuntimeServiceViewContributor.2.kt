package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.diagnostic.Logger

/**
 * Select the tab in the runtime tab manager.
 */
fun DockerRuntime.selectDetailsTab(tabName: String) {
  val tabManager = this.tabManagerOrNull
  // Does nothing when the runtime or project is disposed or the manager is unavailable.
  tabManager?.selectTab(tabName)
}

/**
 * The tab manager of the runtime, or null if the runtime or its project is disposed.
 * Obtaining the tab manager may fail; the error is logged and null is returned.
 */
private val DockerRuntime.tabManagerOrNull: DockerTabManager?
  get() =
    if (this.isDisposed || project.isDisposed) {
      null
    }
    else {
      // Reading tabManager can throw; the exception is logged as an error and swallowed, so
      // callers only ever see null.
      runCatching { tabManager }
        .onFailure { e -> Logger.getInstance(DockerRuntime::class.java).error(e) }
        .getOrNull()
    }
