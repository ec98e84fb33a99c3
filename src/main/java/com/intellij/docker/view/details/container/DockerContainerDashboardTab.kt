package com.intellij.docker.view.details.container

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.newEditor.SettingsDialog

private val DEFAULT_HOST: String = "0.0.0.0"

@Suppress("DialogTitleCapitalization")
internal fun Configurable.edit(): Boolean {
  // Opens a modal settings dialog for this configurable and returns true only when the user
  // confirms it.
  return object : SettingsDialog(null, ShowSettingsUtilImpl.createDimensionKey(this), this, false, false) {
    init {
      // The OK button is relabelled because confirming the dialog recreates the container.
      setOKButtonText(DockerBundle.message("DockerContainerDashboardTab.recreate.container"))
    }
  }.showAndGet()
}
