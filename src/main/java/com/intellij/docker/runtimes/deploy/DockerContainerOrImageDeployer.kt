/*
 * Turns a deployment task into an agent deployment config, runs that deployment on the Docker
 * agent and wraps the outcome in a runtime object. `deploy` first calls `createDeploymentConfig`,
 * then passes the config to the agent's `createDeployment` and runs the deployment inside the
 * promise's pipe context. It writes blue, green or red status lines to that pipe's terminal sink.
 * A created container becomes an application runtime, and an image with no container becomes an
 * image runtime. The top-level `getImageBuilder` turns the same kind of config into a `docker
 * build` command with its environment and context folder.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.debug.DeploymentConfigTransformer
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerImageRuntimeImpl
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerRuntimeNavigatable
import com.intellij.docker.runtimes.DockerRuntimeVirtualFileNavigatable
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.execution.ParametersListUtil
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Builds the CLI arguments as "build" followed by the options derived from the config.
 */
internal suspend fun DockerAgentDeploymentConfig.getImageBuilder(agent: DockerAgent): DockerImageBuilder<DockerImageBuilderResult> {
  val opts = this.asDockerBuildCommandlineArgs()
  val args = listOf("build").plus(opts)

  // A null env var list gives an empty map, and if a name appears twice `associate` keeps the last
  // value. The two executor entries are added afterwards, so they override any user variable with
  // the same key.
  val envVarMap = ( this.envVars?.associate { it.name to it.value } ?: emptyMap() )
  val env = envVarMap.plus(DockerCliExecutor.DISABLE_CLI_HINTS_ENV).plus(DockerCliExecutor.ENABLE_BUILDKIT_ENV)
  // A custom context folder takes priority, then the folder holding the Dockerfile; with neither,
  // the context stays null.
  val contextFolder = this.customContextFolder?.path ?: this.file?.parentFile?.path

  val cliFacade = agent.cliFacade
  return DockerCliImageBuilder.Default(
    cliFacade.docker(), args, env, contextFolder
  )
}

class DockerContainerOrImageDeployer @Throws(ServerRuntimeException::class) constructor(internal val context: DockerRuntimeContext, private val task: DeploymentTask<DockerDeploymentConfiguration>) :
  DockerDeployer<DockerPhysicalRuntime<*>> {
  /**
   * The config has to exist before the agent deployment is created, and the "deploying" line is
   * printed before any deployment work starts.
   */
  override suspend fun deploy(promise: DockerDeferredRuntime<DockerPhysicalRuntime<*>>, @Nls displayName: String): DockerPhysicalRuntime<*> {
    val dockerAgentDeploymentConfig = createDeploymentConfig()
    val agentDeployment = context.agent.createDeployment(dockerAgentDeploymentConfig,
                                                         DockerAgentPathMapperImpl(task.project, context.serverConfiguration))
    val deployPipe = promise.pipe
    val ttySink = deployPipe.asTtySink()
    ttySink.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deploying", displayName),
                              TtySink.Colors.BLUE)
    // Failures are reported to the terminal before being rethrown
    return runCatching {
      // The deployment runs with the promise's pipe added to the coroutine context, and its
      // outcome is captured as a Result.
      withContext(deployPipe, DockerContainerOrImageDeployerDeployClosure2x1(agentDeployment, dockerAgentDeploymentConfig, this@DockerContainerOrImageDeployer))
    }.onFailure { thr ->
      val msg =
        if (thr is CancellationException) DockerBundle.message("DockerAgentDeploymentImpl.interrupted.by.user")
        else thr.message?.replace("\r", "")?.replace("\n", "\r\n") ?: "Unknown error"
      // Cancellation prints the "interrupted" text; any other message has CR removed and each LF
      // turned into CRLF, so "a\r\nb" prints as "a\r\nb" and "a\nb" as "a\r\nb".
      ttySink.coloredTtyPrint(DockerBundle.message("DockerAgentDeploymentImpl.failed.to.deploy", displayName, msg), TtySink.Colors.RED)
    }.map {
      ttySink.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deployed.successfully", displayName),
                                TtySink.Colors.GREEN)
      // A container takes precedence over an image; an error thrown inside `map` goes straight out
      // of `getOrThrow` without reaching the red failure print.
      val newContainer = it.createdAgentContainer
      val runtime: DockerPhysicalRuntime<*> =
        if (newContainer == null) {
          val newImage = it.agentImage ?: throw IllegalStateException("deploy reported success without created container nor image")
          DockerImageRuntimeImpl(context, newImage, task.project)
        }
        else {
          DockerApplicationRuntime(context, newContainer, task.project)
        }
      runtime
    }.getOrThrow()
  }

  /**
   * Picks the source by type: a Dockerfile source needs a non-blank path that resolves to a file,
   * an image source has no file, and any other source must provide its artifact file. Each missing
   * piece raises a ServerRuntimeException.
   */
  internal suspend fun createDeploymentConfig(): DockerAgentDeploymentConfig {
    val sourceFile: File?
    val agentSourceType: DockerAgentSourceType
    val source = task.source
    if (source.type is DockerFileDeploymentSourceType) {
      agentSourceType = DockerAgentSourceType.FILE
      val sourceFilePath = task.configuration.sourceFilePath
      if (sourceFilePath.isNullOrBlank()) {
        throw ServerRuntimeException("Dockerfile not specified")
      }
      else {
        sourceFile =
          getSourceFile(task.project, task.configuration)
          ?: throw ServerRuntimeException("Dockerfile cannot be found at ${task.configuration.sourceFilePath}")
      }
    }
    else if (source.type is DockerImageDeploymentSourceType) {
      agentSourceType = DockerAgentSourceType.IMAGE
      sourceFile = null
    }
    else {
      agentSourceType = DockerAgentSourceType.FILE
      sourceFile = source.file ?: throw ServerRuntimeException("Artifact file not found")
    }

    val dockerAgentDeploymentConfig = dockerAgentDeploymentConfig(sourceFile, task.configuration, agentSourceType)
    // Only a DeploymentTaskImpl can be rewritten, and only when a DeploymentConfigTransformer
    // service is registered and accepts the task.
    return if (task is DeploymentTaskImpl) {
      val configTransformer = serviceOrNull<DeploymentConfigTransformer>()
      if (configTransformer != null && configTransformer.isApplicable(task))
        configTransformer.transformConfig(dockerAgentDeploymentConfig, task)
      else
        dockerAgentDeploymentConfig
    }
    else
      dockerAgentDeploymentConfig
  }

  /**
   * The source file is resolved inside the lambda, and the lambda yields null when the file or its
   * virtual file cannot be found.
   */
  internal fun computeRuntimeNavigatable(): DockerRuntimeNavigatable {
    return DockerRuntimeVirtualFileNavigatable(task.project) {
      getSourceFile(task.project, task.configuration)?.let {
        LocalFileSystem.getInstance().findFileByIoFile(it)
      }
    }
  }

  /**
   * Lets the config class read the task's project and execution environment.
   */
  internal val deploymentTask = task

  private fun dockerAgentDeploymentConfig(sourceFile: File?,
                                          configuration: DockerDeploymentConfiguration,
                                          agentSourceType: DockerAgentSourceType
  ): DockerAgentDeploymentConfig {
    return DockerContainerOrImageDeployerDockerAgentDeploymentConfigClosure(sourceFile, configuration, this, agentSourceType)
  }

  companion object {
    /**
     * Null or blank input gives null; otherwise the string is split with ParametersListUtil's
     * quoting rules, so `-a "b c"` becomes ["-a", "b c"].
     */
    fun String?.parseToCommandLine(): Array<String>? {
      return this?.takeIf { it.isNotBlank() }?.let {
        ParametersListUtil.parseToArray(it)
      }
    }

    /**
     * An empty collection gives null instead of an empty array.
     */
    private inline fun <reified T> Collection<T>.toTypedArrayOrNull(): Array<T>? {
      return takeIf { it.isNotEmpty() }?.toTypedArray()
    }
  }
}
