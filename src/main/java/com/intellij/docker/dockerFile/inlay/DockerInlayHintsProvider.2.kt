package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.detectContextFolderForDockerfile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager

internal val KEY: SettingsKey<NoSettings?> = SettingsKey("docker.inlay.hints")

internal fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> {
  return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
}

/**
 * Every step is skipped when wrapper is null, and null is then returned.
 */
internal fun defaultConfigCustomisation(wrapper: DockerRunConfig.Wrapper?, imageName: String, stageName: String, psiFile: VirtualFile?, project: Project): DockerRunConfig.Wrapper? {
  // This assignment replaces any existing build options, so the build stops at this stage.
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.buildCliOptions = "--target ${stageName}" }
  // The configuration only builds the image and does not run a container.
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.setBuildOnly(true) }
  // the image tag carries the stage name
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.setTheOnlyImageTag("${imageName}_${stageName}") }
  // The context folder is set only when the file resolves to a DockerPsiFile; otherwise the
  // configured one stays.
  psiFile?.let { vFile ->
    val dockerFile = PsiManager.getInstance(project).findFile(vFile)
    if (dockerFile is DockerPsiFile) {
      wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.contextFolderPath = detectContextFolderForDockerfile(dockerFile) }
    }
  }
  // For example, source path "Dockerfile" and stage "builder" give the name "Dockerfile builder".
  wrapper?.config?.name = "${wrapper.fromConfig { config: DockerDeploymentConfiguration -> config.sourceFilePath }} ${stageName}"
  return wrapper
}
