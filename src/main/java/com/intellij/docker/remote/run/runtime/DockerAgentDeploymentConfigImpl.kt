package com.intellij.docker.remote.run.runtime

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumesFrom
import java.io.File

/**
 * A container deployed from the image [imageTag], or from [file] (a Dockerfile) when it is given. The with-methods fill in
 * the container settings and return this config.
 */
open class DockerAgentDeploymentConfigImpl(private val imageTag: String, private val file: File?) : DockerAgentDeploymentConfig {
  private var containerName: String? = null
  private var command: Array<String>? = null
  private var workingDir: String? = null
  private var envVars: Array<DockerEnvVar>? = null
  private var volumeBindings: Array<DockerVolumeBinding>? = null
  private var volumesFrom: Array<DockerVolumesFrom>? = null
  private var portBindings: Array<DockerPortBinding>? = null
  private var customRunOptions: Array<String>? = null
  private var openStdin: Boolean = false
  private var tty: Boolean = false

  fun withContainerName(name: String?): DockerAgentDeploymentConfigImpl = apply { containerName = name }

  fun withCommand(command: Array<String>?): DockerAgentDeploymentConfigImpl = apply { this.command = command }

  fun withWorkingDir(dir: String?): DockerAgentDeploymentConfigImpl = apply { workingDir = dir }

  fun withEnvs(envs: Map<String, String>): DockerAgentDeploymentConfigImpl =
    apply { envVars = envs.map { (name, value) -> DockerEnvVarImpl(name, value) }.toTypedArray() }

  fun withVolumeBindings(bindings: Array<DockerVolumeBinding>?): DockerAgentDeploymentConfigImpl = apply { volumeBindings = bindings }

  fun withVolumesFrom(volumes: Array<DockerVolumesFrom>?): DockerAgentDeploymentConfigImpl = apply { volumesFrom = volumes }

  fun withPortBindings(bindings: Array<DockerPortBinding>?): DockerAgentDeploymentConfigImpl = apply { portBindings = bindings }

  fun withCustomRunOptions(options: Array<String>?): DockerAgentDeploymentConfigImpl = apply { customRunOptions = options }

  /** Keeps stdin open for one attached client, so the process reads what the caller writes. */
  fun withOpenStdin(open: Boolean): DockerAgentDeploymentConfigImpl = apply { openStdin = open }

  fun withTty(tty: Boolean): DockerAgentDeploymentConfigImpl = apply { this.tty = tty }

  override fun getFile(): File? = file

  override fun getImageTags(): Array<String> = arrayOf(imageTag)

  override fun getContainerName(): String? = containerName

  override fun getCommand(): Array<String>? = command

  override fun getWorkingDir(): String? = workingDir

  override fun getEnvVars(): Array<DockerEnvVar>? = envVars

  override fun getVolumeBindings(): Array<DockerVolumeBinding>? = volumeBindings

  override fun getVolumesFrom(): Array<DockerVolumesFrom>? = volumesFrom

  override fun getPortBindings(): Array<DockerPortBinding>? = portBindings

  override fun getCustomRunOptions(): Array<String>? = customRunOptions

  override fun getStdinOnce(): Boolean? = if (openStdin) true else null

  /** The container is only created: its callers attach to it before they start it. */
  override fun isCreateContainerOnly(): Boolean = true

  override fun withTty(): Boolean = tty

  override fun getContainerCmdConfig(): CreateContainerCmd =
    super.getContainerCmdConfig().also { if (openStdin) it.withStdinOpen(true).withAttachStdin(true) }
}

/**
 * Builds the image [imageTag] from [file]: a Dockerfile, or an image build context archive when [isFileArchive]. No
 * container is created.
 */
class DockerAgentBuildImageConfig(imageTag: String, file: File, private val isFileArchive: Boolean) : DockerAgentDeploymentConfigImpl(imageTag, file) {
  override fun isFileArchive(): Boolean = isFileArchive

  override fun isBuildImageOnly(): Boolean = true
}
