package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.openapi.project.Project

/**
 * State shared by the steps of the new Docker target wizard; [subject] is the configuration being made.
 */
class DockerTargetWizardModel(val project: Project, val subject: DockerTargetEnvironmentConfiguration) {
  var languageType: LanguageRuntimeType<*>? = null

  var isCustomToolConfiguration: Boolean = false

  /** The language runtime found on the image; the last step adds it to the target. */
  var languageConfig: LanguageRuntimeConfiguration? = null

  /** Connects to the server chosen in [subject]. */
  fun getDockerRuntime(): RemoteDockerRuntime {
    val configuration = subject.dockerServer?.configuration as DockerCloudConfiguration?
                        ?: throw ExecutionException("No Docker server is selected")
    return RemoteDockerRuntime.create(configuration, project)
  }
}
