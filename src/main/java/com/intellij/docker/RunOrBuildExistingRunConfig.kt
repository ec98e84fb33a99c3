package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

/**
 * Runs an existing Docker run configuration; one that only builds the image is shown as a build.
 */
class RunOrBuildExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  runConfig: DockerRunConfig.Wrapper,
) : RunExistingRunConfig(helper, runConfig) {
  init {
    if (runConfig.fromConfig { it.isBuildOnly }) {
      templatePresentation.setText(DockerBundle.messagePointer("RunOrBuildExistingRunConfig.build.text", runConfig.settings.name))
      templatePresentation.setIcon(AllIcons.Actions.Compile)
    }
  }
}
