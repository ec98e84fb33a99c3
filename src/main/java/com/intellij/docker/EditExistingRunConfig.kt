package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

/**
 * Opens an existing Docker run configuration for editing and runs it when the dialog is confirmed.
 */
class EditExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val runConfig: DockerRunConfig.Wrapper,
) : RunConfigActionBase(helper, DockerBundle.messagePointer("EditExistingRunConfig.text", runConfig.settings.name)) {
  init {
    templatePresentation.setIcon(AllIcons.Actions.EditSource)
  }

  override fun execute() {
    helper.openForEditingAndExecute(runConfig.settings, DockerBundle.message("EditExistingRunConfig.dialog.title"))
  }
}
