package com.intellij.docker.remote.compose.target

import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.remote.compose.target.DockerComposeEnvironment.Companion.resolve
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.BaseTargetEnvironmentRequest
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil

/**
 * A request for a Compose target: processes run in the configured service of the configured files, through `compose run`
 * unless [dockerComposeCliCmd] says otherwise.
 */
class DockerComposeEnvironmentRequest(val dockerRuntime: RemoteDockerRuntime,
                                      override val configuration: DockerComposeTargetEnvironmentConfiguration,
                                      private val project: Project?) : BaseTargetEnvironmentRequest() {
  val configurationFiles: List<String>
    get() = configuration.configurationFiles

  val serviceName: String?
    get() = configuration.serviceName

  val projectName: String?
    get() = configuration.projectName

  /** A volume of another container mounted into the service's containers, e.g. helper files. */
  var sharedVolume: SharedVolume? = null

  var dockerComposeCliCmd: DockerComposeCliCmd? = null

  override val targetPlatform: TargetPlatform
    get() = configuration.state.targetPlatform

  init {
    projectPathOnTarget = configuration.projectRootOnTarget
  }

  override fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment {
    val uploads = uploadVolumes.associateWithTo(LinkedHashMap()) { DockerComposeEnvironment.DockerComposeBindVolume(it.localRootPath, it.targetRootPath.resolve()) }
    val downloads = downloadVolumes.associateWithTo(LinkedHashMap()) {
      DockerComposeEnvironment.DockerComposeDownloadVolume(this, it.localRootPath ?: FileUtil.createTempDirectory("docker_download", null, true).toPath(),
                                                           it.targetRootPath.resolve())
    }
    // Target ports are published on the Docker host; local ports are reached from the containers through the host gateway.
    val targetPorts = targetPortBindings.associateWith { ResolvedPortBinding(HostPort("localhost", it.local ?: it.target), HostPort("localhost", it.target)) }
    val localPorts = localPortBindings.associateWithTo(LinkedHashMap()) {
      ResolvedPortBinding(HostPort("localhost", it.local), HostPort("host.docker.internal", it.target ?: it.local))
    }
    return DockerComposeEnvironment(this, project, uploads, downloads, localPorts, targetPorts, dockerComposeCliCmd)
  }
}
