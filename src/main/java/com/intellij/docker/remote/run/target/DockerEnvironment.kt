/*
 * Turns a prepared Docker request into running processes. Volumes and port bindings are resolved
 * once, when the environment is built. Each createProcess call then starts a new container of the
 * image with all of them bound from their local paths. A download root without a local path gets a
 * temporary directory. The container of the latest process is remembered for download volumes, and
 * shutdown does nothing.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.compose.target.DockerComposeEnvironment.Companion.resolve
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl
import com.intellij.docker.remote.run.runtime.DockerExecProcess
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.execution.ParametersListUtil

/**
 * A prepared Docker target: upload roots are bind-mounted from the host, each process is a new container of [image].
 */
class DockerEnvironment(override val request: DockerRemoteRequest, private val image: String) : TargetEnvironment(request) {
  override val uploadVolumes: Map<UploadRoot, UploadableVolume> =
    request.uploadVolumes.associateWith { DockerMountedVolume(it.localRootPath, it.targetRootPath.resolve()) }

  override val downloadVolumes: Map<DownloadRoot, DownloadableVolume> =
    request.downloadVolumes.associateWith {
      // The temporary directory is created once per download root, when the environment is built,
      // and every process then reuses it.
      DockerDownloadVolume(this, it.localRootPath ?: FileUtil.createTempDirectory("docker_download", null, true).toPath(),
                           it.targetRootPath.resolve())
    }

  /** A binding without a local port publishes the target port on the same port of the Docker host. */
  override val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding> =
    request.targetPortBindings.associateWith { ResolvedPortBinding(HostPort("localhost", it.local ?: it.target), HostPort("localhost", it.target)) }

  /** The container of the last process, which download volumes copy from. */
  @Volatile
  var containerRuntime: RemoteDockerApplicationRuntime? = null
    /**
     * Only createProcess updates this, and only after a container has started.
     */
    private set

  override val targetPlatform: TargetPlatform
    get() = request.targetPlatform

  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    // Upload and download volumes are both bound the same way, rebuilt for each process from the
    // same resolved roots.
    val volumes: List<DockerVolumeBinding> =
      uploadVolumes.values.map { DockerVolumeBindingImpl(it.targetRoot, it.localRoot.toString(), false) } +
      downloadVolumes.values.map { DockerVolumeBindingImpl(it.targetRoot, it.localRoot.toString(), false) }
    // With no Dockerfile, the container runs the prepared image. Request variables are overridden
    // by command-line ones, so A=1 and A=2 give A=2. A port binding with no local port maps the
    // target port to itself, e.g. 8080 to 8080. Stdin stays open, and a TTY is used only when the
    // command line has PTY options.
    val config = DockerAgentDeploymentConfigImpl(image, null)
      .withCommand(commandLine.collectCommandsSynchronously().toTypedArray())
      .withWorkingDir(commandLine.workingDirectory)
      .withEnvs(request.environmentVariables + commandLine.environmentVariables)
      .withVolumeBindings(volumes.toTypedArray())
      .withPortBindings(targetPortBindings.values.map { DockerPortBindingImpl().apply { containerPort = it.targetEndpoint.port; hostPort = it.localEndpoint.port } }.toTypedArray())
      .withCustomRunOptions(ParametersListUtil.parseToArray(request.runCliOptions))
      .withOpenStdin(true)
      .withTty(commandLine.ptyOptions != null)
    try {
      val process = DockerExecProcess.Factory.startProcess(request.dockerRuntime, config)
      // This is set only after a successful start, so a failed start keeps the previous container.
      containerRuntime = process.applicationRuntime
      return process
    }
    catch (e: ServerRuntimeException) {
      // Engine failures reach the caller as ExecutionException, keeping the message and the cause.
      throw ExecutionException(e.message, e)
    }
  }

  override fun shutdown() {
  }
}
