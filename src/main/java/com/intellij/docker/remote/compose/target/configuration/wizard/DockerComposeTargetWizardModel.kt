package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.openapi.project.Project

/**
 * State shared by the steps of the new Compose target wizard; [subject] is the configuration being made.
 */
class DockerComposeTargetWizardModel(val project: Project, val subject: DockerComposeTargetEnvironmentConfiguration) {
  var languageType: LanguageRuntimeType<*>? = null

  var isCustomToolConfiguration: Boolean = false

  /** The language runtime to introspect in the service; the last step adds it to the target. */
  var languageConfig: LanguageRuntimeConfiguration? = null

  private var languageConfigForIntrospection: LanguageRuntimeConfiguration? = null

  /** Starts a new introspection from the runtime given to the wizard, dropping what an earlier one found. */
  fun resetLanguageConfigForIntrospection() {
    languageConfigForIntrospection = languageConfig
  }

  fun getLanguageConfigForIntrospection(): LanguageRuntimeConfiguration? = languageConfigForIntrospection

  companion object {
    /** Connects to the server chosen in the model's subject. */
    @JvmStatic
    fun getDockerRuntime(model: DockerComposeTargetWizardModel): RemoteDockerRuntime {
      val configuration = model.subject.dockerServer?.configuration as DockerCloudConfiguration?
                          ?: throw ExecutionException("No Docker server is selected")
      return RemoteDockerRuntime.create(configuration, model.project)
    }
  }
}
