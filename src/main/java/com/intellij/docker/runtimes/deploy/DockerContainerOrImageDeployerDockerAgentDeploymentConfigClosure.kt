/*
 * Presents a DockerDeploymentConfiguration and an already resolved source file through the agent's
 * deployment config interface. Each getter reads the configuration when it is called, so later
 * changes to the configuration show through. Values are normalized: option strings are split into
 * arguments, blank strings become null, empty collections become null and tags are trimmed. The
 * labels and the context folder also read the deployer's task.
 */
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
  private val sourceFile: File?,
  private val configuration: DockerDeploymentConfiguration,
  private val deployer: DockerContainerOrImageDeployer,
  private val agentSourceType: DockerAgentSourceType
) : DockerAgentDeploymentConfig {

  override fun getFile(): File? = sourceFile

  override fun getPullImage(): DockerAgentDeploymentConfig.PullImage = configuration.pullImage

  /**
   * Tags are trimmed and blank ones dropped, so [" v1 ", "", "latest"] gives ["v1", "latest"].
   */
  override fun getImageTags(): Array<String> = configuration.separateImageTags
      .map { it.trim() }
      .filter { it.isNotBlank() }
      .toTypedArray()

  /**
   * A name of spaces only trims to "", which `getLabels` treats the same as no name.
   */
  override fun getContainerName(): String? = configuration.containerName?.trim()

  override fun getCustomRunOptions(): Array<String>? = parseToArray(configuration.runCliOptions)

  override fun getCustomBuildOptions(): Array<String>? = parseToArray(configuration.buildCliOptions)

  /**
   * Follows the same blank-to-null rule as `parseToCommandLine`.
   */
  private fun parseToArray(cliOptions: String?): Array<String>? = cliOptions?.takeIf { it.isNotBlank() }?.let {
    ParametersListUtil.parseToArray(it)
  }

  /**
   * The agent is always asked to run the container with a TTY.
   */
  override fun withTty(): Boolean = true

  // Without an explicit container name, the container is labeled with the name of its source run configuration.
  override fun getLabels(): Array<DockerLabel>? {
    // The label is added only when the run configuration settings exist and have a non-blank name;
    // otherwise no labels are returned.
    if (getContainerName().isNullOrBlank()) {
      val settings = deployer.deploymentTask.executionEnvironment.runnerAndConfigurationSettings
      if (settings != null && settings.name.isNotBlank()) {
        val markerLabel = DockerLabelImpl()
        markerLabel.key = "com.intellij.docker.source.run.configuration"
        markerLabel.value = settings.name
        return arrayOf(markerLabel)
      }
    }
    return null
  }

  /**
   * Returns the enum constant's name, "FILE" or "IMAGE".
   */
  override fun sourceType(): String {
    return agentSourceType.name
  }

  override fun isBuildImageOnly(): Boolean = configuration.isBuildOnly

  override fun isKeepExistingContainer(): Boolean = configuration.isKeepExistingContainer

  override fun getCustomContextFolder(): File? {
    // A null path means no custom folder, and the image builder then falls back to the
    // Dockerfile's folder.
    val path = configuration.contextFolderPath ?: return null
    return resolveFile(deployer.deploymentTask.project, path)
  }

  override fun getEntrypoint(): Array<String>? = configuration.entrypoint.parseToCommandLine()

  override fun getCommand(): Array<String>? = configuration.command.parseToCommandLine()

  /**
   * An empty list gives null instead of an empty array, and each collection getter below follows
   * the same rule.
   */
  override fun getPortBindings(): Array<DockerPortBinding>? = configuration.portBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  /**
   * False maps to null, so the value is set only when publishing all ports is enabled.
   */
  override fun getPublishAllPorts(): Boolean? = if (isPublishAllPorts()) true else null

  override fun isPublishAllPorts(): Boolean = configuration.isPublishAllPorts

  override fun getLinks(): Array<DockerLink>? = configuration.links.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getVolumeBindings(): Array<DockerVolumeBinding>? = configuration.volumeBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getEnvVars(): Array<DockerEnvVar>? = configuration.envVars.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getBuildArgs(): Array<DockerEnvVar>? = configuration.buildArgs.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getImplicitlyRequiredImages(): Array<String>? = configuration.imagesToPullBeforeRun.takeIf { it.isNotEmpty() }?.toTypedArray()
}
