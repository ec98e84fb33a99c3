/*
 * Compose files text field that refuses folder selection, skips path completion and ends any
 * non-empty presentation with a separator.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project

class ComposeFilesTextFieldEx(project: Project) : DockerComposeFilesTextField(project, null) {

  init {
    allowToChoseFolders = false
  }

  override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor) {
    // Do nothing
  }

  override fun getPresentation(configurationFiles: MutableList<String>): String {
    var result = super.getPresentation(configurationFiles)
    if (result.isEmpty()) return result
    // "; ".trim() is ";", so "a.yml" becomes "a.yml; " while "a.yml;" stays unchanged.
    if (!result.trim().endsWith("; ".trim())) result += "; "
    return result
  }
}
