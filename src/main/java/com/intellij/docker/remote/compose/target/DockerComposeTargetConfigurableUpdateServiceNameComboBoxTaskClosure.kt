/*
 * Runs a supplied Runnable as a backgroundable task for the given project and title.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

class DockerComposeTargetConfigurableUpdateServiceNameComboBoxTaskClosure(private val getServices: Runnable, project: Project?, title: String) : Task.Backgroundable(project, title) {
  override fun run(indicator: ProgressIndicator) {
    // The progress indicator is never read, so the work cannot report progress.
    getServices.run()
  }
}
