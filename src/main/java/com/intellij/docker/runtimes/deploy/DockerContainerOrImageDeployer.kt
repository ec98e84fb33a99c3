package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.cli.DockerCliExecutor

/**
 * Builds images by running the docker CLI with "build" plus the options derived from this config,
 * not through the agent's own API.
 */
private suspend fun DockerAgentDeploymentConfig.getImageBuilder(agent: DockerAgent): DockerImageBuilder<DockerImageBuilderResult> {
  val opts = this.asDockerBuildCommandlineArgs()
  val args = listOf("build").plus(opts)

  val envVarMap = ( this.envVars?.associate { it.name to it.value } ?: emptyMap() )
  // Env entries come from the configured env vars first; map plus overwrites on equal keys, so the
  // CLI hint and BuildKit settings always win over a user variable of the same name.
  val env = envVarMap.plus(DockerCliExecutor.DISABLE_CLI_HINTS_ENV).plus(DockerCliExecutor.ENABLE_BUILDKIT_ENV)
  // Context folder falls back to the directory holding the deployed file; if neither exists it
  // stays null.
  val contextFolder = this.customContextFolder?.path ?: this.file?.parentFile?.path

  val cliFacade = agent.getCliFacade()
  return DockerCliImageBuilder.Default(
    cliFacade.docker(), args, env, contextFolder
  )
}
