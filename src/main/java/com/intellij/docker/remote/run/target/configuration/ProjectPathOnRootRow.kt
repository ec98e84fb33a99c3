/*
 * Adds a row for the project path on the target, with a text field bound to the given String
 * property and a wrapped comment below it, and keeps the row's visibility in step with an internal
 * flag.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0

class ProjectPathOnRootRow(private val property: KMutableProperty0<String>) {
  private var projectPathOnRootRow: Row? = null
  private var projectPathOnRootComment: JComponent? = null
  private var isVisible: Boolean = true

  fun addProjectRootOnTargetRow(builder: Panel) {
    projectPathOnRootRow = builder.row(
      DockerBundle.message("ProjectPathOnRootRow.row.project.path.on.target"))
    {
      textField()
        .bindText(property)
        .comment(DockerBundle.message("ProjectPathOnRootRow.row.project.path.on.target.comment"), 100).also {
          projectPathOnRootComment = it.component
        }
    }
    // Applies the stored visibility flag once the row exists. Before this call, refreshVisibility
    // has no row to update.
    refreshVisibility()
  }

  private fun setVisible(value: Boolean) {
    isVisible = value
    refreshVisibility()
  }

  private fun refreshVisibility() {
    projectPathOnRootRow?.visible(isVisible)
  }
}
