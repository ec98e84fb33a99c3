/*
 * Starts one Compose service on a Docker runtime. It builds an up command from the holder's
 * environment, files and service name for the runtime's account, then runs it on the current
 * thread.
 */
package com.intellij.docker.remote

import com.intellij.docker.compose.cli.buildUpCommand
import com.intellij.docker.compose.cli.run
import com.intellij.docker.compose.cli.withEnvironmentVariablesData
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import java.nio.file.Paths

object DockerComposeServiceStarter {
  /**
   * Runs `compose up --detach` for the holder's service and waits for it; a non-zero exit code fails.
   */
  @JvmStatic
  @Throws(ExecutionException::class)
  fun startServices(project: Project, dockerRuntime: RemoteDockerRuntime, docker: DockerComposeCredentialsHolder) {
    // The current progress indicator may be null when no progress is running, and it is passed on
    // as it is.
    val handler = buildUpCommand(dockerRuntime.account)
      .withEnvironmentVariablesData(docker.getEnvs())
      .withFiles(docker.getComposeFilePaths().map { Paths.get(it) })
      .withServices(docker.getComposeServiceName())
      .withDetached()
      .run(dockerRuntime, ProgressManager.getInstance().progressIndicator)
    // startNotify starts reading the process output; waitFor then blocks this thread until the
    // process ends, so exitCode below is final.
    handler.startNotify()
    handler.waitFor()
    val exitCode = handler.exitCode
    if (exitCode != 0) {
      throw ExecutionException("Cannot start service ${docker.getComposeServiceName()} of project ${project.name}: exit code $exitCode")
    }
  }
}
