package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Creates a new Docker run configuration for the file, opens it for editing and, when the dialog
 * is confirmed, saves and runs it.
 */
open class ConfigureNewRunConfig(
  helper: DockerRunConfigurationCreator,
  protected val sourceFile: VirtualFile?,
  protected val sourceType: DockerSingletonDeploymentSourceType,
  protected val docker: RemoteServer<DockerCloudConfiguration>?,
) : RunConfigActionBase(helper, DockerBundle.messagePointer("ConfigureNewRunConfig.text")) {

  /**
   * Adjusts the new configuration before the dialog opens; does nothing by default.
   */
  open fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
  }

  override fun execute() {
    val settings = helper.createConfiguration(sourceType, sourceFile, docker)
    DockerRunConfig.Wrapper.wrapIfDocker(settings)?.let { customize(it) }
    helper.openForEditingAndExecute(settings, DockerBundle.message("DockerRunConfigurationCreator.editConfiguration.title.new"))
  }
}
