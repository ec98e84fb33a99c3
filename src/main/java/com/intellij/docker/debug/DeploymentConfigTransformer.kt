package com.intellij.docker.debug

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.io.File

/**
 * Optional application service that patches a deployment before it runs, e.g. so that a debugger can attach.
 * Deployers look it up with serviceOrNull and use it only where [isApplicable] says so.
 */
interface DeploymentConfigTransformer {
  fun isApplicable(task: DeploymentTask<DockerDeploymentConfiguration>): Boolean

  /** Returns the compose files to run in place of [composeFiles]. */
  fun patchComposeFiles(composeFiles: List<File>, task: DeploymentTask<DockerDeploymentConfiguration>): List<File>

  /** Returns the agent config to deploy in place of [config]. */
  fun transformConfig(config: DockerAgentDeploymentConfig, task: DeploymentTask<DockerDeploymentConfiguration>): DockerAgentDeploymentConfig
}
