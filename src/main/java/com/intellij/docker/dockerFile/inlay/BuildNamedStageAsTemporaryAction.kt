package com.intellij.docker.dockerFile.inlay

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.FireAsTemporaryRunConfigAction
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Builds one named stage of the Dockerfile on the given server through a temporary run
 * configuration that only builds the image up to that stage.
 */
class BuildNamedStageAsTemporaryAction(
  private val imageName: String,
  private val stageName: String,
  helper: DockerRunConfigurationCreator,
  file: VirtualFile,
  server: RemoteServer<DockerCloudConfiguration>,
) : FireAsTemporaryRunConfigAction(helper, file, DockerFileDeploymentSourceType.getInstance(), server) {

  override fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {
    runConfigWrapper.defaultConfigCustomisation(imageName, stageName, sourceFile, helper.project)
  }
}
