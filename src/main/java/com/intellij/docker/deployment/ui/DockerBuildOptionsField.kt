/*
 * Stores the free docker build options field in the configuration's buildCliOptions property, so
 * the base field's apply, reset and clear read and write that text. When the text cannot be
 * parsed, the failure becomes a RuntimeConfigurationWarning carrying the parser's message:
 * applyValueTo throws it, and createValidationInfo shows it as a warning.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerBuildCliValidator
import com.intellij.docker.agent.cli.model.DockerCliOptionsModelProvider
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import org.apache.commons.cli.ParseException
import com.intellij.openapi.project.Project

/** The free `docker build` options of a Dockerfile run configuration. */
class DockerBuildOptionsField(project: Project?) :
  DockerCliOptionsField(project, DockerBuildCliValidator(), DockerCliOptionsModelProvider.getDockerBuildOptions()) {
  override fun storeRawText(t: DockerDeploymentConfiguration) {
    t.buildCliOptions = text
  }

  override fun resetEditorFrom(t: DockerDeploymentConfiguration) {
    text = t.buildCliOptions
  }

  override fun clearValue(t: DockerDeploymentConfiguration) {
    t.buildCliOptions = ""
  }

  /**
   * A null parser message is passed as an empty string, so the localized text still formats.
   */
  override fun handleParseException(e: ParseException) {
    throw RuntimeConfigurationWarning(DockerBundle.message("DockerBuildSettingsUI.DockerBuildOptionsField.onParseError", e.message ?: ""))
  }
}
