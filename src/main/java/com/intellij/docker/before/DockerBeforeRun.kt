/*
 * Decides which run profiles and executors take part in the Docker before-run flow. The executor
 * check accepts the run executor everywhere and the debug executor only in Rider. The profile
 * check casts to the Docker deployment run configuration type, or yields null.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.util.PlatformUtils

/**
 * Deploy to docker supports `before-run` task only for the `run` executor, and for the `debug` executor in Rider
 */
internal fun isDockerCompatibleExecutor (executorId: String) : Boolean = PlatformUtils.isRider() && executorId == DefaultDebugExecutor.EXECUTOR_ID || executorId == DefaultRunExecutor.EXECUTOR_ID

/**
 * Checks only the executor's id, so two executors that share an id get the same answer.
 */
internal fun Executor.isDockerCompatible(): Boolean  = isDockerCompatibleExecutor(this.id)

internal fun RunProfile.asDockerRunConfiguration(): DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>? {
  // Type arguments are erased at runtime, so this succeeds for any DeployToServerRunConfiguration
  // whatever its cloud and deployment types, and returns null for other profiles.
  return this as? DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
}
