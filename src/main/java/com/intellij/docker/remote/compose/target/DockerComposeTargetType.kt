/*
 * Defines the "docker-compose" target type. It supplies an empty configuration, which also acts as
 * its own serializer, along with the settings configurable, the new-target wizard steps and the
 * environment request. The wizard steps share one model built around the configuration being
 * created. The last step depends on whether the runtime is a custom tool. Creating a request
 * resolves the configuration's Docker server first and fails when there is none.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureCustomToolStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureLanguageStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetBuildStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetMainStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetWizardModel
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import javax.swing.Icon

/**
 * Target type of a service of a Compose project; the configuration is its own persisted state.
 */
class DockerComposeTargetType : TargetEnvironmentType<DockerComposeTargetEnvironmentConfiguration>(TYPE_ID) {
  override val displayName: String = "Docker Compose"

  override val icon: Icon = DockerIcons.Docker

  override fun createDefaultConfig(): DockerComposeTargetEnvironmentConfiguration = DockerComposeTargetEnvironmentConfiguration()

  /**
   * The configuration object itself is what gets serialized, so its own fields hold the persisted
   * state.
   */
  override fun createSerializer(config: DockerComposeTargetEnvironmentConfiguration): DockerComposeTargetEnvironmentConfiguration = config

  override fun createConfigurable(project: Project,
                                  config: DockerComposeTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): Configurable = DockerComposeTargetConfigurable(project, config)

  /**
   * The new wizard is offered for every runtime type, including none.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = true

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: DockerComposeTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // All three steps share this model, so what the main step applies is visible to the build and
    // last steps.
    val model = DockerComposeTargetWizardModel(project, configToConfigure)
    model.languageType = runtimeType
    // A custom tool runtime gets DockerComposeConfigureCustomToolStep as its last step. That step
    // differs from the language step only in its step id.
    model.isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    return listOf(DockerComposeTargetMainStep(model),
                  DockerComposeTargetBuildStep(model),
                  if (model.isCustomToolConfiguration) DockerComposeConfigureCustomToolStep(model) else DockerComposeConfigureLanguageStep(model))
  }

  override fun createEnvironmentRequest(project: Project?, config: DockerComposeTargetEnvironmentConfiguration): TargetEnvironmentRequest {
    // A missing server and a null server configuration both end in an ExecutionException that
    // names the target.
    val configuration = config.dockerServer?.configuration as DockerCloudConfiguration?
                        ?: throw ExecutionException("Cannot find the Docker server of target ${config.displayName}")
    // The runtime is created here, before the environment is prepared, and the request carries it.
    return DockerComposeEnvironmentRequest(RemoteDockerRuntime.create(configuration, project), config, project)
  }

  companion object {
    /**
     * Passed to the supertype as the id of this target type.
     */
    const val TYPE_ID: String = "docker-compose"
  }
}
