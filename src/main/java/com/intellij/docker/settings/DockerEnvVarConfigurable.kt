/*
 * Binds two text fields to one environment variable through the Configurable cycle. reset copies
 * the variable's name and value into the fields, and apply writes them back. Nothing changes the
 * variable outside apply, so closing the dialog without applying leaves it as it was.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JTextField
import org.jetbrains.annotations.Nls

/**
 * Edits one environment variable in a dialog. The variable is written only in apply, after the
 * name is checked.
 */
class DockerEnvVarConfigurable(private val envVar: DockerEnvVarImpl) : Configurable {
  private val myNameTextField: JTextField = JTextField()
  private val myValueTextField: JTextField = JTextField()

  /**
   * Shows the dialog; true when it was confirmed and the variable applied.
   */
  fun edit(): Boolean = ShowSettingsUtil.getInstance().editConfigurable(null as Project?, this)

  @Nls
  override fun getDisplayName(): String = DockerBundle.message("configurable.DockerEnvVarConfigurable.display.name")

  override fun createComponent(): JComponent = panel {
    row {
      cell(myNameTextField).align(Align.FILL).label(DockerBundle.message("configurable.DockerEnvVarConfigurable.name.text"))
    }
    row {
      cell(myValueTextField).align(Align.FILL).label(DockerBundle.message("configurable.DockerEnvVarConfigurable.value.text"))
    }
  }

  /**
   * Always true, so the variable counts as changed even when the fields still match it.
   */
  override fun isModified(): Boolean = true

  @Throws(ConfigurationException::class)
  override fun apply() {
    val name = myNameTextField.text
    // isEmpty rejects only an empty name; a name made only of spaces passes. The exception stops
    // apply before anything is written, so the variable keeps its old name and value.
    if (StringUtil.isEmpty(name)) {
      throw ConfigurationException(DockerBundle.message("DockerEnvVarConfigurable.error.name.required"))
    }
    envVar.name = name
    envVar.value = myValueTextField.text
  }

  override fun reset() {
    myNameTextField.text = envVar.name
    myValueTextField.text = envVar.value
  }
}
