/*
 * Base class for actions on a Docker image selected in the services view. The update method shows
 * and enables the action only when such a target exists. actionPerformed resolves the same target
 * again and hands it to the subclass's doPerformAction.
 */
package com.intellij.docker.action.images

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class ImageActionBase : DockerRuntimeAsyncAction() {

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // If no image target is present when the action runs, it returns without doing anything.
    val runtime = ServiceViewActionUtils.getTarget(e, DockerImageRuntime::class.java) ?: return
    doPerformAction(e, runtime)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only inspects event data, so it runs on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val found = ServiceViewActionUtils.getTarget(e, DockerImageRuntime::class.java) != null
    presentation.setEnabledAndVisible(found)
  }

  protected abstract suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime)
}
