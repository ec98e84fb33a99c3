/*
 * Checks that a Docker deployment configuration names a resolvable, existing regular Dockerfile,
 * throwing a configuration exception with a localized message otherwise.
 */
package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.resolvePath
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import kotlin.io.path.exists
import kotlin.io.path.isRegularFile

fun checkDockerFile(project: Project, config: DockerDeploymentConfiguration) {
  // A whitespace-only path becomes null, so it is reported as missing rather than looked up.
  val pathStr = config.sourceFilePath.nullize(nullizeSpaces = true)
  if (pathStr.isNullOrBlank()) {
    throw RuntimeConfigurationException(DockerBundle.message("DockerFileDeploymentSourceType.error.path.required"))
  }
  val path = resolvePath(project, pathStr)
  if (path == null || !path.exists() || !path.isRegularFile()) {
    // The message shows the absolute path when it resolved, otherwise the text as entered.
    val pathDisplay = path?.toAbsolutePath()?.let { it.toString() } ?: pathStr
    throw RuntimeConfigurationError(DockerBundle.message("DockerFileDeploymentSourceType.error.dockerfile.does.not.exist", pathDisplay))
  }
}
