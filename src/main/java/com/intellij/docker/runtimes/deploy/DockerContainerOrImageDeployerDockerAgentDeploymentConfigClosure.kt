package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.resolveFile
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerLabel
import com.intellij.docker.agent.settings.DockerLabelImpl
import com.intellij.docker.agent.settings.DockerLink
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer.Companion.parseToCommandLine
import com.intellij.util.execution.ParametersListUtil
import java.io.File

class DockerContainerOrImageDeployerDockerAgentDeploymentConfigClosure internal constructor(
  override val file: File,
  private val configuration: DockerDeploymentConfiguration,
  private val deployer: DockerContainerOrImageDeployer,
  private val agentSourceType: DockerAgentSourceType
) : DockerAgentDeploymentConfig {

  override val pullImage: DockerAgentDeploymentConfig.PullImage
    get() = configuration.pullImage

  /**
   * Entries that are empty or only whitespace are dropped after trimming, so " a , " style lists
   * keep just the real tags.
   */
  override val imageTags: Array<String>
    get() = configuration.separateImageTags
      .map { it.trim() }
      .filter { it.isNotBlank() }
      .toTypedArray()

  override val containerName: String?
    get() = configuration.containerName?.trim()

  override val customRunOptions: Array<String>?
    get() = parseToArray(configuration.runCliOptions)

  override val customBuildOptions: Array<String>?
    get() = parseToArray(configuration.buildCliOptions)

  /**
   * Blank or null options give null rather than an empty array, so callers can tell "no options"
   * apart.
   */
  private fun parseToArray(cliOptions: String?): Array<String>? = cliOptions?.takeIf { it.isNotBlank() }?.let {
    ParametersListUtil.parseToArray(it)
  }

  /**
   * Always requests a TTY, whatever the configuration says.
   */
  override fun withTty(): Boolean = true

  // Without an explicit container name, the container is labeled with the name of its source run configuration.
  override val labels: Array<DockerLabel>?
    get() {
      // Only reads the containerName property, which is already trimmed, so a name of spaces
      // counts as absent.
      if (containerName.isNullOrBlank()) {
        val settings = deployer.task.executionEnvironment.runnerAndConfigurationSettings
        if (settings != null && settings.name.isNotBlank()) {
          val markerLabel = DockerLabelImpl()
          markerLabel.key = "com.intellij.docker.source.run.configuration"
          markerLabel.value = settings.name
          return arrayOf(markerLabel)
        }
      }
      return null
    }

  override fun sourceType(): String {
    return agentSourceType.name
  }

  override val isBuildImageOnly: Boolean
    get() = configuration.isBuildOnly

  override val isKeepExistingContainer: Boolean
    get() = configuration.isKeepExistingContainer

  override val customContextFolder: File?
    get() {
      // Relative paths are resolved against the task's project by resolveFile.
      val path = configuration.contextFolderPath ?: return null
      return resolveFile(deployer.task.project, path)
    }

  override val entrypoint: Array<String>?
    get() = configuration.entrypoint.parseToCommandLine()

  override val command: Array<String>?
    get() = configuration.command.parseToCommandLine()

  /**
   * Empty collections here and below become null, marking the setting as not given.
   */
  override val portBindings: Array<DockerPortBinding>?
    get() = configuration.portBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  /**
   * Reports only true or null, never false, so an unset flag leaves the agent's default untouched.
   */
  override val publishAllPorts: Boolean?
    get() = if (isPublishAllPorts == true) true else null

  override val isPublishAllPorts: Boolean
    get() = configuration.isPublishAllPorts

  override val links: Array<DockerLink>?
    get() = configuration.links.takeIf { it.isNotEmpty() }?.toTypedArray()

  override val volumeBindings: Array<DockerVolumeBinding>?
    get() = configuration.volumeBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  override val envVars: Array<DockerEnvVar>?
    get() = configuration.envVars.takeIf { it.isNotEmpty() }?.toTypedArray()

  override val buildArgs: Array<DockerEnvVar>?
    get() = configuration.buildArgs.takeIf { it.isNotEmpty() }?.toTypedArray()

  override val implicitlyRequiredImages: Array<String>?
    get() = configuration.imagesToPullBeforeRun.takeIf { it.isNotEmpty() }?.toTypedArray()
}
