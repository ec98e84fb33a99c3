/*
 * Edits the Docker container settings stored in a run configuration's copyable user data, using
 * one text field and one checkbox. Both reset and apply fall back to the project's default
 * settings when the configuration has none yet. Apply then stores the settings object back under
 * the same key.
 */
package com.intellij.docker.remote.run.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Edits the [DockerContainerSettings] of a run configuration: extra docker run options and publishing all ports. An empty
 * options field keeps the options of the target. [serverGetter] gives the Docker server the configuration runs on.
 */
class DockerContainerCliSettingsEditor(private val project: Project,
                                       private val serverGetter: (Any?) -> RemoteServer<DockerCloudConfiguration>?)
  : SettingsEditor<RunConfigurationBase<*>>() {
  private val runOptions = JBTextField()
  private val publishAllPorts = JBCheckBox("Publish all ports")

  override fun resetEditorFrom(s: RunConfigurationBase<*>) {
    val settings = s.getCopyableUserData(DockerContainerSettings.KEY) ?: DockerContainerSettings.defaultSettings(project)
    // Null options show as an empty field.
    runOptions.text = settings.runCliOptions.orEmpty()
    publishAllPorts.isSelected = settings.isPublishAllPorts
  }

  override fun applyEditorTo(s: RunConfigurationBase<*>) {
    val settings = s.getCopyableUserData(DockerContainerSettings.KEY) ?: DockerContainerSettings.defaultSettings(project)
    // A blank or whitespace-only field stores null, so "  " is never passed on as run options.
    settings.runCliOptions = runOptions.text.takeIf { it.isNotBlank() }
    settings.isPublishAllPorts = publishAllPorts.isSelected
    // When the settings came from defaultSettings, this is where they are first attached to the
    // configuration.
    s.putCopyableUserData(DockerContainerSettings.KEY, settings)
  }

  override fun createEditor(): JComponent = panel {
    row("Run options:") { cell(runOptions).align(AlignX.FILL) }
    row { cell(publishAllPorts) }
  }
}
