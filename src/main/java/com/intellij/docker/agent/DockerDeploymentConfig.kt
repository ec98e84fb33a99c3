/*
 * Builds DockerAgentDeploymentConfig objects either from an existing image tag or from a build
 * file. Both factories call createDeploymentConfig, which returns an anonymous implementation that
 * reads its answers from the captured arguments. Whether a ForContainer is present decides the run
 * steps. Null means only the image is produced, and start = false means the container is created
 * but not started. The optional prepareContainerConfig hook is applied to the command returned by
 * the interface's default getContainerCmdConfig.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentDeploymentConfig.PullImage
import com.intellij.docker.agent.settings.DockerEnvVar
import org.jetbrains.annotations.ApiStatus
import java.io.File

@ApiStatus.Experimental
object DockerDeploymentConfig {
  private fun createDeploymentConfig(
    pullImageArg: PullImage,
    fileArg: File?,
    isArchiveArg: Boolean,
    buildArgsArg: Array<DockerEnvVar>?,
    customBuildOptionsArg: Array<String>?,
    contextFolderArg: File?,
    imageTagsArg: Array<String>?,
    containerOptionsArg: ForContainer?,
  ): DockerAgentDeploymentConfig =
      object : DockerAgentDeploymentConfig {
        override fun getFile(): File? = fileArg
        override fun isFileArchive(): Boolean = isArchiveArg
        override fun getBuildArgs(): Array<DockerEnvVar>? = buildArgsArg
        override fun getCustomBuildOptions(): Array<String>? = customBuildOptionsArg
        override fun getCustomContextFolder(): File? = contextFolderArg
        // The list is copied into a new array on every call.
        override fun getCustomRunOptions(): Array<String>? = containerOptionsArg?.customRunOptions?.toTypedArray()
        override fun getImageTags(): Array<String>? = imageTagsArg
        // The source type depends only on whether a file was given: FromTag always yields "IMAGE",
        // FromFile always yields "FILE".
        override fun sourceType(): String = if (fileArg != null) "FILE" else "IMAGE"
        override fun isBuildImageOnly(): Boolean = containerOptionsArg == null
        override fun isKeepExistingContainer(): Boolean = containerOptionsArg?.keepExistingContainer ?: false
        // With no ForContainer this reports false, while isBuildImageOnly reports true.
        override fun isCreateContainerOnly(): Boolean = containerOptionsArg?.let { !it.start } ?: false
        override fun getPullImage(): PullImage? = pullImageArg
        override fun getContainerCmdConfig(): CreateContainerCmd {
          // With no hook an empty block is used, so the default command is returned unchanged.
          val prepareConfig: CreateContainerCmd.() -> Unit = containerOptionsArg?.prepareContainerConfig ?: {}
          return super.getContainerCmdConfig().apply(prepareConfig)
        }
      }

  /**
   * The tag becomes the only image tag, and no file is set.
   */
  fun FromTag(
    tag: String,
    pullImage: PullImage = PullImage.MISSING,
    buildArgs: Array<DockerEnvVar>? = null,
    customBuildOptions: Array<String>? = null,
    contextFolder: File? = null,
    containerOptions: ForContainer? = null,
  ): DockerAgentDeploymentConfig =
      createDeploymentConfig(pullImage, null, false, buildArgs, customBuildOptions, contextFolder, arrayOf(tag), containerOptions)

  /**
   * The pull policy here is always MISSING and cannot be chosen by the caller.
   */
  fun FromFile(
    file: File,
    isArchive: Boolean = false,
    buildArgs: Array<DockerEnvVar>? = null,
    customBuildOptions: Array<String>? = null,
    contextFolder: File? = null,
    imageTags: Array<String>? = null,
    containerConfig: ForContainer? = null,
  ): DockerAgentDeploymentConfig =
      createDeploymentConfig(PullImage.MISSING, file, isArchive, buildArgs, customBuildOptions, contextFolder, imageTags, containerConfig)

  /**
   * By default the container is started and any existing container is not kept.
   */
  data class ForContainer(
    val start: Boolean = true,
    val customRunOptions: List<String>? = null,
    val keepExistingContainer: Boolean = false,
    val prepareContainerConfig: ((CreateContainerCmd) -> Unit)? = null,
  )
}
