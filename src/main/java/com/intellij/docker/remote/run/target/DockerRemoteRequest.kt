package com.intellij.docker.remote.run.target

import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.utils.RemoteDockerRuntimeUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.BaseTargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * A request for a Docker target: the image is built or pulled when the environment is prepared, and every process runs in
 * a new container of it with the requested volumes, ports and [runCliOptions].
 */
class DockerRemoteRequest(val dockerRuntime: RemoteDockerRuntime,
                          override val configuration: DockerTargetEnvironmentConfiguration) : BaseTargetEnvironmentRequest() {
  var runCliOptions: String = configuration.values.containerConfig.runCliOptions

  /** Set in every container, before the variables of the command line. */
  var environmentVariables: Map<String, String> = emptyMap()

  override val targetPlatform: TargetPlatform
    get() = configuration.values.targetPlatform

  init {
    projectPathOnTarget = configuration.projectRootOnTarget
  }

  override fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment {
    try {
      return DockerEnvironment(this, prepareImage(progressIndicator))
    }
    catch (e: ServerRuntimeException) {
      throw ExecutionException(e.message, e)
    }
  }

  /** Returns the tag or id of the image to run: pulled when missing, built when missing or when it is rebuilt every time. */
  private fun prepareImage(indicator: TargetProgressIndicator): String {
    val values = configuration.values
    if (!values.buildNotPull) {
      val tag = values.pullImageConfig.tagToPull?.takeIf { it.isNotBlank() } ?: throw ExecutionException("No image to pull is specified")
      if (dockerRuntime.findImageByNameOrId(tag) == null) {
        indicator.addSystemLine("Pulling image $tag")
        dockerRuntime.pullImage(tag)
      }
      return tag
    }
    val build = values.buildImageConfig
    val tag = build.builtImageTag?.takeIf { it.isNotBlank() }
    if (tag != null && !build.rebuildEveryTime && dockerRuntime.findImageByName(tag) != null) {
      return tag
    }
    val dockerFile = build.dockerFile?.takeIf { it.isNotBlank() } ?: throw ExecutionException("No Dockerfile is specified")
    indicator.addSystemLine("Building image from $dockerFile")
    val config = DockerDeploymentConfig.FromFile(
      File(dockerFile),
      buildArgs = parseBuildArgs(build.buildArgs.orEmpty()),
      customBuildOptions = build.buildCliOptions?.let { ParametersListUtil.parseToArray(it) },
      contextFolder = build.contextFolder?.takeIf { it.isNotBlank() }?.let(::File),
      imageTags = tag?.let { arrayOf(it) })
    val deployment = dockerRuntime.agent.createDeployment(config, DockerAgentPathMapperImpl(dockerRuntime.project, dockerRuntime.account))
    val result = RemoteDockerRuntimeUtil.executeAgentTask(deployment.deployAsync(null))
    return tag ?: result.imageId ?: throw ExecutionException("The image was built but its id is unknown")
  }

  companion object {
    /** "A=1 B='x y'" gives A=1 and B=x y; a word without '=' is a variable with an empty value. */
    private fun parseBuildArgs(text: String): Array<DockerEnvVar> =
      ParametersListUtil.parse(text).map { DockerEnvVarImpl(it.substringBefore('='), it.substringAfter('=', "")) }.toTypedArray()
  }
}
