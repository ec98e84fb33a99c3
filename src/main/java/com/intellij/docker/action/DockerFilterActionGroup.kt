/*
 * Groups toggle actions that show or hide untagged images, stopped containers and the
 * devcontainers node in the Docker tree of the Services view. The group appears only when the
 * view's contributors include the main Docker contributor. Each toggle reads and writes a "hidden"
 * flag in the shared DockerTreeFilter instance. It inverts that flag, so a checked item means the
 * nodes are shown. It then publishes a reset for that contributor so the tree is rebuilt under the
 * new filter.
 */
package com.intellij.docker.action

import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerTreeFilter
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CheckedActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

internal class DockerFilterActionGroup : DefaultActionGroup(), CheckedActionGroup, DumbAware {
  override fun update(e: AnActionEvent) {
    val contributors = e.getData(ServiceViewActionUtils.CONTRIBUTORS_KEY)
    // Comparing with true makes a missing contributor list count as no match.
    if (contributors?.any { it is DockerMainServiceViewContributor } == true) {
      e.presentation.setEnabledAndVisible(true)
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  class FilterUntaggedImagesAction : ToggleAction(), DumbAware {
    /**
     * Checked exactly when untagged images are not hidden.
     */
    override fun isSelected(e: AnActionEvent) = !DockerTreeFilter.getInstance().areUntaggedImagesHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // The new filter value is stored even without a project; only the view reset needs one.
      DockerTreeFilter.getInstance().setUntaggedImagesHidden(!state)
      e.project?.let{
        resetDockerServiceViewContributor(it)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  class FilterStoppedContainersAction : ToggleAction(), DumbAware {
    /**
     * Checked exactly when stopped containers are not hidden.
     */
    override fun isSelected(e: AnActionEvent) = !DockerTreeFilter.getInstance().areStoppedContainersHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      DockerTreeFilter.getInstance().setStoppedContainersHidden(!state)
      e.project?.let{
        resetDockerServiceViewContributor(it)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  class FilterDevcontainersAction : ToggleAction(), DumbAware {
    /**
     * Checked exactly when the devcontainers node is not hidden.
     */
    override fun isSelected(e: AnActionEvent) = !DockerTreeFilter.getInstance().areDevcontainersNodeHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      DockerTreeFilter.getInstance().setDevcontainersNodeHidden(!state)
      e.project?.let{
        resetDockerServiceViewContributor(it)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

}
