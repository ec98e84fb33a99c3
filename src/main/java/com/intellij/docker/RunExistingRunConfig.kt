/*
 * Runs an existing Docker run configuration through the helper held by the base action, with a run
 * icon set once on the template presentation that subclasses may still change.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

/**
 * Selects and runs an existing Docker run configuration.
 */
open class RunExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  protected val runConfig: DockerRunConfig.Wrapper,
) : RunConfigActionBase(helper, DockerBundle.messagePointer("RunExistingRunConfig.text", runConfig.settings.name)) {
  init {
    templatePresentation.setIcon(AllIcons.RunConfigurations.TestState.Run)
  }

  /**
   * Both calls take the wrapper's settings: the configuration is made the selected one first, then
   * executed.
   */
  override fun execute() {
    helper.setSelectedConfiguration(runConfig.settings)
    helper.executeConfiguration(runConfig.settings)
  }
}
