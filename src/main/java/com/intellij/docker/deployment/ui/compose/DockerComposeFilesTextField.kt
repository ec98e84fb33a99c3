/*
 * Keeps a list of compose file paths as one semicolon-separated text, and the browse button
 * appends to it. configurationFiles parses the text, and setConfigurationFiles writes it back
 * through getPresentation, which subclasses can override. The file chooser opens at the last
 * listed path and adds its choice only when it is not already listed.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.BrowseFolderRunnable
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.DocumentAdapter
import org.jetbrains.annotations.Nls
import javax.swing.JTextField
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import javax.swing.event.DocumentEvent

/**
 * Compose files as "a.yml; b.yml". The browse button adds the chosen file to the list.
 */
open class DockerComposeFilesTextField(private val project: Project, @Nls private val browseTitle: String?) : TextFieldWithBrowseButton() {
  /**
   * Read on each click, so a change takes effect on the next browse.
   */
  var allowToChoseFolders: Boolean = true

  init {
    // Typed path completion offers single files only, whatever allowToChoseFolders says.
    installPathCompletion(FileChooserDescriptorFactory.createSingleFileDescriptor())
    addActionListener {
      val descriptor = FileChooserDescriptor(true, allowToChoseFolders, false, false, false, false)
      browseTitle?.let { descriptor.title = it }
      BrowseFolderRunnable(project, descriptor, textField, object : TextComponentAccessor<JTextField> {
        // The chooser starts from the last listed path, or from empty text when the list is empty.
        override fun getText(component: JTextField): String = configurationFiles.lastOrNull().orEmpty()

        override fun setText(component: JTextField, text: String) {
          // With text "a.yml; b.yml", choosing c.yml gives "a.yml; b.yml; c.yml"; choosing a.yml
          // again changes nothing.
          if (text !in configurationFiles) setConfigurationFiles(configurationFiles + text)
        }
      }).run()
    }
  }

  val configurationFiles: List<String>
    get() = text.split(";").map { it.trim() }.filter { it.isNotEmpty() }

  fun setConfigurationFiles(files: List<String>) {
    text = getPresentation(files.toMutableList())
  }

  open fun getPresentation(configurationFiles: MutableList<String>): String = configurationFiles.joinToString("; ")

  fun addChangeListener(listener: ChangeListener) {
    textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        // Fires on every document edit, including each setConfigurationFiles, with this field as
        // the event source.
        listener.stateChanged(ChangeEvent(this@DockerComposeFilesTextField))
      }
    })
  }
}
