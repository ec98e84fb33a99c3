/*
 * Connects a single Docker runtime to the Services view as a tree node. For a parent runtime, the
 * child nodes are the contributors of its children. For any other runtime, there are none. An
 * inner descriptor gives the view a stable id and the node presentation, navigation and shared
 * actions. The details component comes from the runtime's tab manager, and only after the node has
 * been selected at least once. The top-level helpers look up the tab manager. They give null when
 * the runtime or project is disposed, or when the lookup throws.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerParentRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.execution.services.ServiceViewOptions
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import java.awt.event.MouseEvent
import javax.swing.JComponent

open class DockerRuntimeServiceViewContributor(private val runtime: DockerRuntime)
  : ServiceViewProvidingContributor<DockerRuntimeServiceViewContributor, DockerRuntime> {
  private val myDescriptor: DockerRuntimeDescriptor

  init {
    myDescriptor = DockerRuntimeDescriptor()
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return myDescriptor
  }

  /**
   * Returns null until the node has been selected or while no tab manager is available. Each call
   * also refreshes the tabs before the component is shown.
   */
  fun getComponent(): JComponent? {
    val tabManager: DockerTabManager? = runtime.tabManagerOrNull
    if (tabManager != null && myDescriptor.isCanShowDetails) {
      val ret = tabManager.component
      tabManager.refreshTabs()
      return ret
    }
    return null
  }

  /**
   * Default does nothing and reports the click as unhandled; subclasses can override it, and the
   * descriptor forwards to it.
   */
  open fun handleDoubleClick(event: MouseEvent): Boolean {
    return false
  }

  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    return if (runtime is DockerParentRuntime) {
      runtime.children.map { child -> child.serviceViewContributor }
    }
    else {
      emptyList()
    }
  }

  override fun asService(): DockerRuntime {
    return runtime
  }

  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor {
    return service.getViewDescriptor(project)
  }

  /**
   * Per-node descriptor. Through the inner class it reads the outer runtime and calls back into
   * the outer contributor.
   */
  private inner class DockerRuntimeDescriptor : ServiceViewDescriptor {

    /**
     * Set by onNodeSelected and never cleared here; it is volatile so readers on other threads see
     * the update.
     */
    @Volatile
    private var myShowDetails = false

    override fun onNodeSelected(selectedServices: MutableList<out Any?>) {
      myShowDetails = true
    }

    val isCanShowDetails: Boolean
      get() = myShowDetails

    /**
     * The id keeps a node matched across refreshes. A physical runtime gives
     * "serverName:className:runtimeId". Server and other base runtimes use the presentable name
     * instead of the id. Group runtimes fall back to hashCode.
     */
    override fun getId(): String {
      return when (val rt = runtime) {
        is DockerServerRuntime -> "${runtime::class.qualifiedName}:${runtime.presentableName}"
        is DockerPhysicalRuntime<*> -> "${runtime.context.server.name}:${runtime::class.qualifiedName}:${runtime.id}"
        is DockerRuntimeBase -> "${runtime.context.server.name}:${runtime::class.qualifiedName}:${runtime.presentableName}"
        is DockerGroupRuntime<*> -> rt.hashCode().toString()
      }
    }

    override fun handleDoubleClick(event: MouseEvent): Boolean {
      return this@DockerRuntimeServiceViewContributor.handleDoubleClick(event)
    }

    override fun getContentComponent(): JComponent? {
      return this@DockerRuntimeServiceViewContributor.getComponent()
    }

    /**
     * Only runtimes that derive from DockerRuntimeBase can be navigated to; any other kind gives
     * null.
     */
    override fun getNavigatable(): Navigatable? {
      return (runtime as? DockerRuntimeBase)?.computeNavigatable()
    }

    override fun getToolbarActions(): ActionGroup = DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.toolbarActions

    override fun getPopupActions(): ActionGroup = DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.popupActions

    override fun getCustomPresentation(options: ServiceViewOptions, state: ServiceViewItemState): ItemPresentation {
      return runtime.getNodePresentation(state)
    }

    /**
     * Without options from the view, the node is drawn as if every item-state flag were false.
     */
    override fun getPresentation(): ItemPresentation {
      return runtime.getNodePresentation(ServiceViewItemState(false, false, false, false))
    }
  }
}

/**
 * Select the tab in the runtime tab manager.
 */
fun DockerRuntime.selectDetailsTab(tabName: String) {
  // Does nothing when the tab manager is unavailable, for example after disposal.
  val tabManager = this.tabManagerOrNull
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
      // A failure to get the tab manager is logged as an error and turned into null, so callers
      // only have to handle null.
      runCatching { tabManager }
        .onFailure { e -> Logger.getInstance(DockerRuntime::class.java).error(e) }
        .getOrNull()
    }
