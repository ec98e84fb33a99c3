/*
 * Runs a command inside a Docker Compose service as an IDE target environment. createProcess
 * merges the environment's target port bindings with the ports defined for the service in the
 * compose config. It then builds a compose service command with env vars, config files, working
 * directory and volume bindings, and launches it through the runtime's compose CLI. Upload roots
 * are bind-mounted from the local path, so uploading copies nothing. Download roots become named
 * volumes, which are read back through a short-lived container of the same service.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.agent.compose.beans.DefinedDockerComposePort
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.RestartPolicy
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.collectEnvironmentVariablesMap
import com.intellij.docker.compose.cli.DockerComposeRunCmd
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.compose.service.commands.AbstractServiceCmd
import com.intellij.docker.remote.compose.process.DockerComposeProcessUtil
import com.intellij.docker.remote.run.target.DockerDownloadVolumeBase
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.indicatorRunBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil

import java.nio.file.Path
import java.util.UUID

internal class DockerComposeEnvironment(
  override val request: DockerComposeEnvironmentRequest,
  private val project: Project?,
  resolvedUploadVolumes: MutableMap<UploadRoot, DockerComposeBindVolume>,
  resolvedDownloadVolumes: MutableMap<TargetEnvironment.DownloadRoot, DockerComposeDownloadVolume>,
  resolvedLocalPortBindings: MutableMap<LocalPortBinding, ResolvedPortBinding>,
  resolvedTargetPortBindings: Map<TargetEnvironment.TargetPortBinding, ResolvedPortBinding>,
  private var dockerComposeCliCmd: DockerComposeCliCmd?,
) : TargetEnvironment(request) {

  /**
   * Each map is a snapshot copied at construction, so later changes to the maps passed in are not
   * seen here.
   */
  override val uploadVolumes: Map<UploadRoot, UploadableVolume> = resolvedUploadVolumes.toMap()

  override val downloadVolumes: Map<DownloadRoot, DockerComposeDownloadVolume> = resolvedDownloadVolumes.toMap()

  override val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding> = resolvedTargetPortBindings.toMap()

  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding> = resolvedLocalPortBindings.toMap()

  override fun createProcess(commandLine: TargetedCommandLine,
                             indicator: ProgressIndicator): Process {
    val r = request.dockerRuntime

    val dockerComposeServiceClient = DockerComposeServiceClient.getInstance(r)

    // With no command supplied, this falls back to `run --rm`, so the container is removed once
    // the process exits.
    val dockerComposeCliCmd = dockerComposeCliCmd ?: defaultDockerComposeRunCmd()

    // computePorts suspends while reading the compose config; this bridge lets cancelling the
    // indicator cancel that read.
    val ports: List<DockerComposePort> = indicatorRunBlockingCancellable(indicator) { computePorts() }
    val composeServiceCmd: AbstractServiceCmd<*> = DockerComposeProcessUtil.createComposeServiceCmd(dockerComposeServiceClient,
                                                                                                   dockerComposeCliCmd,
                                                                                                   ports,
                                                                                                   commandLine.ptyOptions)
    composeServiceCmd.withEnvs((request.configuration.envsData.collectEnvironmentVariablesMap()))
    composeServiceCmd.withConfigurationPath(request.configurationFiles)
    composeServiceCmd.withServiceName(request.serviceName)
    composeServiceCmd.withProjectName(request.projectName)
    composeServiceCmd.withCommand(*commandLine.collectCommandsSynchronously().toTypedArray())
    composeServiceCmd.withWorkingDir(commandLine.workingDirectory)
    composeServiceCmd.withEnvironment(commandLine.environmentVariables)
    composeServiceCmd.withSharedVolume(request.sharedVolume)

    // An upload binds its local path to its target root. A download mounts its randomly named
    // volume at its target root, the same name that getContainerToCopyFrom later mounts to read
    // it.
    composeServiceCmd.withVolumes(*(uploadVolumes.values.map { uploadableVolume -> uploadableVolume.toDockerVolumeBinding() } + downloadVolumes.values.map { DockerVolumeBindingImpl(it.targetRoot, it.volumeName, false) }).toTypedArray())
    return indicatorRunBlockingCancellable(indicator) {
      request.dockerRuntime.account.createDockerComposeCli().createProcess(composeServiceCmd.buildCommandLine(request.dockerRuntime))
    }
  }

  private suspend fun computePorts(): List<DockerComposePort> {
    val targetPorts = targetPortBindings.values.map { (localEndpoint, targetEndpoint) ->
      DockerComposePort(localEndpoint.host, localEndpoint.port, targetEndpoint.port)
    }
    val config = request.dockerRuntime.cli().composeConfig(request.configurationFiles)
    // Both `!!` throw NullPointerException if the request has no service name or the config lacks
    // that service.
    val service = config.services[request.serviceName!!]!!
    // Only DefinedDockerComposePort entries are kept and other port forms are dropped; a service
    // with no ports section contributes an empty list.
    val composePorts = service.ports?.filterIsInstance<DefinedDockerComposePort>()?.map { port ->
      port.value
    } ?: emptyList()

    // Binding ports come before config ports, and duplicates between them are not removed.
    return targetPorts + composePorts
  }

  override val targetPlatform: TargetPlatform
    get() = request.targetPlatform

  override fun shutdown() {
  }

  class DockerComposeBindVolume(override val localRoot: Path, override val targetRoot: String) : UploadableVolume {
    // Bind-mounted into the container, so there is nothing to copy.
    override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
    }

    /**
     * The path is canonicalized with '/' separators, so a targetRoot of "/app" and
     * "src/../main.py" resolve to "/app/main.py".
     */
    override fun resolveTargetPath(relativePath: String): String {
      return FileUtil.toCanonicalPath("$targetRoot/$relativePath", '/')
    }
  }

  class DockerComposeDownloadVolume(private val request: DockerComposeEnvironmentRequest,
                                    localRoot: Path,
                                    targetRoot: String,
  ) : DockerDownloadVolumeBase(localRoot, targetRoot) {
    /**
     * Each instance gets its own UUID, so separate download roots never share a volume, and both
     * createProcess and getContainerToCopyFrom use this one name.
     */
    val volumeName: String = UUID.randomUUID().toString()

    override fun getContainerToCopyFrom(): RemoteDockerApplicationRuntime {
      val dockerRuntime = request.dockerRuntime
      val dockerComposeServiceClient = DockerComposeServiceClient.getInstance(dockerRuntime)

      // The service is run detached with /bin/true and no restart policy, so it exits at once
      // without being restarted. The volume is mounted only so its contents can be copied, and the
      // returned container id is resolved to the runtime used for copying.
      val containerId = dockerComposeServiceClient
        .runServiceCmd()
        .withEnvs((request.configuration.envsData.collectEnvironmentVariablesMap()))
        .withConfigurationPath(request.configurationFiles)
        .withServiceName(request.serviceName)
        .withProjectName(request.projectName)
        .withCommand(BIN_TRUE_CMD)
        .withVolumes(DockerVolumeBindingImpl(targetRoot, volumeName, true))
        .withRestartPolicy(RestartPolicy.noRestart())
        .execDetached()

      return DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, containerId)
    }
  }

  companion object {
    private const val BIN_TRUE_CMD = "/bin/true"

    private fun UploadableVolume.toDockerVolumeBinding(): DockerVolumeBinding {
      // The local root string is the bind source, so the host path appears at targetRoot inside
      // the container.
      return DockerVolumeBindingImpl(targetRoot, localRoot.toString(), false)
    }

    internal fun TargetPath.resolve(): String {
      return when (this) {
        is TargetPath.Persistent -> absolutePath
        is TargetPath.Temporary -> {
          // A blank or whitespace-only parent falls back to /tmp, so an empty parent yields
          // "/tmp/<uuid>". Each call makes a new UUID, so resolving the same Temporary path twice
          // gives two different paths.
          val parent = if (StringUtil.isEmptyOrSpaces(parentDirectory)) {
            "/tmp"
          }
          else parentDirectory
          parent + "/" + UUID.randomUUID()
        }
      }
    }

    private fun defaultDockerComposeRunCmd(): DockerComposeCliCmd {
      val runCmd = DockerComposeRunCmd()
      runCmd.addOption("--rm")
      return DockerComposeCliCmd(subCmd = runCmd)
    }
  }
}
