/*
 * Validation helpers for a Docker Compose deployment configuration, covering the env file, up
 * timeout, project name and compose file. Each check returns normally when the value is acceptable
 * and throws RuntimeConfigurationException with a localized message otherwise. The checks share no
 * state and can run in any order. toValidationInfo turns such a caught throwable's message into a
 * ValidationInfo, or null when there is no throwable or message.
 */
package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.resolvePath
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import kotlin.io.path.exists
import kotlin.io.path.isDirectory

fun Throwable?.toValidationInfo(): ValidationInfo? {
  return this?.message?.let { ValidationInfo(it.asNlsSafe()) }
}

fun checkEnvFile(project: Project, config: DockerDeploymentConfiguration) {
  // If resolvePath yields null, both checks are skipped, so that env path passes validation.
  resolvePath(project, config.envFilePath)?.apply {
    if (!exists()) {
      throw RuntimeConfigurationException(
        DockerBundle.message("DockerComposeDeploymentEditor.env.file.does.not.exist", toAbsolutePath().toString()))
    }
    if (isDirectory()) {
      throw RuntimeConfigurationException(
        DockerBundle.message("DockerComposeDeploymentEditor.env.file.not.valid", toAbsolutePath().toString()))
    }
  }
}

fun checkTimeout(config: DockerDeploymentConfiguration) {
  val value = config.upTimeout
  if (value.isBlank()) {
    return
  }
  // Worked cases: "30" passes, and so do 0 and 1000; "abc", "3.5" or an out-of-Int-range
  // "99999999999" give null (not an integer); "-1" is too low; "1001" is too high.
  val intValue = value.toIntOrNull()
  when {
    intValue == null -> throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.not.valid.integer", value))
    intValue < 0 -> throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.timeout.cannot.be.less"))
    intValue > 1000 -> throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.timeout.cannot.be.greater"))
  }
}

fun checkProjectName(config: DockerDeploymentConfiguration) {
  val value = config.composeProjectName
  if (value.isBlank()) {
    return
  }
  // matches needs the whole string to consist of letters, digits, underscores or hyphens, so
  // "my-app_1" passes while "my app" or "app.v2" fails.
  if (!"([a-zA-Z_\\-0-9])+".toRegex().matches(value)) {
    throw RuntimeConfigurationException(DockerBundle.message("DockerComposeDeploymentEditor.dialog.message.not.valid.project.name", value))
  }
}

fun checkComposeFile(project: Project, config: DockerDeploymentConfiguration) {
  val composeFiles = getSourceFile(project, config)
  if (composeFiles == null) {
    throw RuntimeConfigurationException(DockerBundle.message("DockerComposeDeploymentSourceType.error.path.required"))
  }
  else if (!composeFiles.exists() || !composeFiles.isFile) {
    throw RuntimeConfigurationException(DockerBundle.message("DockerComposeDeploymentSourceType.error.file.does.not.exist", composeFiles))
  }
}
