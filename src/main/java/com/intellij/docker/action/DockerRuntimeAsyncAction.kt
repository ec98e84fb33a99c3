/*
 * Lets Docker actions do their work in a coroutine. The platform entry point is sealed: it
 * launches on the shared Docker coroutine scope and shows background progress titled with the
 * action's presentation text. It then switches to the EDT to call the suspending overload that
 * subclasses implement.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class DockerRuntimeAsyncAction : DumbAwareAction {

  constructor() : super()

  constructor(@NlsActions.ActionText title: String) : super(title)

  final override fun actionPerformed(e: AnActionEvent) {
    // Without a project there is nowhere to attach the progress indicator, so the event is
    // ignored.
    val project = e.project ?: return
    DockerMainCoroutineScopeHolder.getInstance().launch {
      val progressTitle = DockerBundle.message("DockerAsyncAction.progress.title", e.presentation.text)
      withBackgroundProgress(project, progressTitle) {
        withContext(Dispatchers.EDT) {
          actionPerformed(e, project)
        }
      }
    }
  }

  abstract suspend fun actionPerformed(e: AnActionEvent, project: Project)

}
