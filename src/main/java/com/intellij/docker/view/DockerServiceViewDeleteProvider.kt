/*
 * Supplies the Services view delete action for Docker runtimes, backed by a fallback provider.
 * canDeleteElement first asks the fallback set by setFallbackProvider, then accepts a non-empty
 * selection where every runtime is deletable. deleteElement reads the selection and launches the
 * deletion work on a shared coroutine scope. setFallbackProvider must be called before
 * canDeleteElement, which reads the lateinit field.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewContributorDeleteProvider
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.util.containers.nullize

/**
 * Services view delete action provider for the bulk delete of the selected services - runtimes.
 */
class DockerServiceViewDeleteProvider : DeleteProvider, ServiceViewContributorDeleteProvider {

  /**
   * Reading this before setFallbackProvider throws UninitializedPropertyAccessException.
   */
  internal lateinit var myDelegate: DeleteProvider

  private companion object {
    private fun canDeleteRuntime(runtime: DockerRuntime): Boolean {
      // Predefined networks, group nodes and Compose application nodes are refused; any other
      // runtime type is deletable.
      return when (runtime) {
        is DockerNetworkRuntime -> !runtime.isPredefined
        is DockerGroupRuntime<*> -> false
        is ComposeApplicationRuntime -> false

        else -> true
      }
    }

    private fun getDockerRuntimes(dataContext: DataContext): List<DockerRuntime>? {
      val rawValue = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: return null

      // Selected items that are not runtimes are dropped, so a mixed selection keeps only its
      // runtimes.
      val selectedRuntimes = (rawValue as Array<*>)
        .toList().filterIsInstance<DockerRuntime>()

      // An empty list becomes null, so callers get null both when nothing is selected and when no
      // runtimes are selected.
      return selectedRuntimes.nullize()
    }
  }

  override fun setFallbackProvider(provider: DeleteProvider) {
    myDelegate = provider
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun deleteElement(dataContext: DataContext) {
    val runtimes = getDockerRuntimes(dataContext)
    val project: Project = dataContext.getData(PlatformDataKeys.PROJECT) ?: return

    DockerMainCoroutineScopeHolder.getInstance()
      .launch(block = DockerServiceViewDeleteProviderDeleteElementClosure1x1(runtimes, this, dataContext))
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    if (myDelegate.canDeleteElement(dataContext)) return true

    val runtimes: List<DockerRuntime>? = getDockerRuntimes(dataContext)
    // One refused runtime, such as a predefined network among three containers, makes the whole
    // selection non-deletable.
    return if (!runtimes.isNullOrEmpty() && runtimes.all(::canDeleteRuntime)) {
      true
    }
    else {
      false
    }
  }

}
