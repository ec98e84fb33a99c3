// Stand-in for the IDE platform's component factory functions in ui.components: a text field with a browse button.
package com.intellij.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile

fun textFieldWithBrowseButton(
  project: Project?,
  fileChooserDescriptor: FileChooserDescriptor,
  fileChosen: ((chosenFile: VirtualFile) -> String)? = null,
): TextFieldWithBrowseButton = TextFieldWithBrowseButton().apply {
  addBrowseFolderListener(project, fileChooserDescriptor)
}
