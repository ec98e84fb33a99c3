package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.resolveFile
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer.DeployInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.text.nullize
import java.io.File
import java.nio.file.Paths
import java.util.LinkedList

private val logger by lazy { Logger.getInstance(DockerComposeDeployer::class.java) }

private fun DeployInfo.shouldRestartOnDeploy(composeProject: String, context: DockerRuntimeContext): Boolean {
  if (services.size != 1) return false
  if (deployment.isUpForceRecreate) return false
  if (DockerComposeDeploymentSourceType.getInstance().isForceBuild(deployment)) return false
  val runtime = context.runtimesManager.findComposeService(composeProject, services[0])
  // Restart is chosen only when exactly one service is requested, neither force-recreate nor
  // force-build is set, and that service is currently UP; otherwise a full deploy runs.
  return runtime?.serviceStatus == ComposeServiceStatus.UP // redeploy by restarting only if one specific service is requested and it is currently running
}

fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext): String {
  val composeFiles = getComposeFiles()
  return computeComposeProjectName(context, composeFiles, computeWorkingDir(composeFiles))
}

private fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext,
                                                                                    composeFiles: List<File>,
                                                                                    workdir: File): String {
  // An explicit project name wins only if it is not blank; blank or whitespace-only values fall
  // through to the compose files.
  return configuration.composeProjectName.nullize(true) ?: run {
    // try to read "name" from one of compose files
    val parser = DockerComposeFileConfigurationProvider.getInstance()
    val deployment = DeployInfo(composeFiles, this)
    // Any parse failure is logged as a warning and treated as "no name", so the working-directory
    // fallback still applies.
    val name: String? = runCatching {
      parser.getConfigFor(context.serverConfiguration, deployment.composeFiles.map(File::getPath)).accept(object : DockerComposeConfiguration.Visitor<String> {
        override fun visit(configuration: DockerComposeConfigurationV1): String? {
          // The V1 format carries no top-level name, so the name always comes from the fallback.
          return null
        }

        override fun visit(configuration: DockerComposeConfigurationV2): String? {
          return configuration.name
        }
      })
    }.also { res ->
      res.exceptionOrNull()?.let {
        logger.warn(it)
      }
    }.getOrNull()
    // The fallback derives the name from the first compose file's directory, which the environment
    // file may override; a blank env file path is passed as null.
    name
    ?: ComposeApplicationRuntime.computeEnvVarAwareProjectName(Paths.get(workdir.path), deployment.envFile.nullize(true))
  }
}

/**
 * The primary source file always comes first, so validation and the working directory both use it;
 * paths that fail to resolve are dropped.
 */
fun DeploymentTask<DockerDeploymentConfiguration>.getComposeFiles(): List<File> =
  LinkedList<String>().also { list ->
    list.add(configuration.sourceFilePath)
    list.addAll(configuration.secondarySourceFiles)
  }.mapNotNull {
    resolveFile(project, it)
  }

// filter out entries with empty key
private fun getTaskEnvironment(task: DeploymentTask<DockerDeploymentConfiguration>) =
  task.configuration.envVars.filter { it.name.isNotEmpty() }.associate { it.name.trim() to it.value.trim() }

/**
 * Throws instead of returning a directory when the list is empty or any file is missing or not a
 * regular file.
 */
@Throws(ServerRuntimeException::class)
private fun computeWorkingDir(composeFiles: List<File>) : File =
  composeFiles.also { validateComposeFiles(it) }[0].parentFile

@Throws(ServerRuntimeException::class)
private fun validateComposeFiles(files: List<File>) {
  if (files.isEmpty()) throw ServerRuntimeException("Compose file is not specified")
  files.firstOrNull { !it.exists() || !it.isFile }?.let {
    throw ServerRuntimeException("Can't read compose file at $it")
  }
}
