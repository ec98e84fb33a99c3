/*
 * Read-only, soft-wrapped editor field that shows a layer's command highlighted in the given
 * language, with its scroll pane border removed.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.lang.Language
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.LanguageTextField

import javax.swing.JComponent

internal class CommandLanguageTextField(project: Project, command: String, language: Language?) :
  LanguageTextField(language, project, command, false) {
  init {
    // Viewer mode keeps the text read-only; the false passed to the super constructor turns off
    // one-line mode, so the field is multi-line.
    isViewer = true
  }

  override fun createEditor(): EditorEx = super.createEditor().apply {
    (scrollPane as JComponent).withoutBorder()
    settings.isUseSoftWraps = true
  }
}
