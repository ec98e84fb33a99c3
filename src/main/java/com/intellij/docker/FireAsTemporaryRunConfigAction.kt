package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Creates a temporary Docker run configuration for the file on the given server and runs it at
 * once, without opening the dialog.
 */
open class FireAsTemporaryRunConfigAction(
  helper: DockerRunConfigurationCreator,
  protected val sourceFile: VirtualFile?,
  protected val sourceType: DockerSingletonDeploymentSourceType,
  protected val docker: RemoteServer<DockerCloudConfiguration>,
) : RunConfigActionBase(helper, DockerBundle.messagePointer("FireAsTemporaryRunConfigAction.text", docker.name)) {
  init {
    templatePresentation.setIcon(DockerIcons.Docker)
  }

  /**
   * Adjusts the new configuration before it runs; does nothing by default.
   */
  open fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {
  }

  override fun execute() {
    val settings = helper.createConfiguration(sourceType, sourceFile, docker)
    customize(DockerRunConfig.Wrapper.wrapIfDocker(settings))
    // The settings stay temporary, so the run list keeps them only as a temporary entry.
    helper.rememberConfiguration(settings)
    helper.executeConfiguration(settings)
  }
}
