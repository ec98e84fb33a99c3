/*
 * Adds a settings page with one checkbox bound to the folding flag of the application-wide console
 * settings service, so applying the dialog writes the flag through that service's setter.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

class DockerConsoleConfigurable : BoundSearchableConfigurable(
  /* _displayName = */ DockerBundle.message("configurable.DockerConsoleConfigurable.display.name"),
  /* _helpTopic = */ "reference.settingsDialog.application.dockerConsole"
) {

  private val mySettingsInstance = DockerConsoleSettings.getInstance()

  override fun createPanel(): DialogPanel = panel {
    row {
      // Applying the form assigns the property, which also broadcasts a settings-change event.
      checkBox(DockerBundle.message("configurable.DockerConsoleConfigurable.enable.folding.checkbox.text"))
        .bindSelected(mySettingsInstance::enableFoldingForLogConsole)
    }
  }
}
