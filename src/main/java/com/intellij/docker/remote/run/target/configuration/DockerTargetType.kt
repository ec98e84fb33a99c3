/*
 * Defines the Docker target environment type. It creates and copies
 * DockerTargetEnvironmentConfiguration objects, provides the settings configurable and a four-step
 * creation wizard, and turns a saved configuration into a runnable request. All wizard steps share
 * one DockerTargetWizardModel built from the configuration being edited. createEnvironmentRequest
 * resolves the configured Docker server, wraps its cloud configuration in a RemoteDockerRuntime
 * and passes both to DockerRemoteRequest. Per-volume options are edited with a checkbox and stored
 * as a string map through the private DockerSpecificVolumeData.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.docker.remote.run.target.configuration.wizard.DockerConfigureCustomToolStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerConfigureLanguageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetBuildImageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetMainStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetPullImageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetWizardModel
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JComponent
import kotlin.jvm.JvmStatic

class DockerTargetType : TargetEnvironmentType<DockerTargetEnvironmentConfiguration>(TYPE_ID) {

  @NlsSafe
  override val displayName: String = "Docker"

  override val icon: Icon = DockerIcons.Docker

  override fun createDefaultConfig(): DockerTargetEnvironmentConfiguration = DockerTargetEnvironmentConfiguration()

  /**
   * The configuration is its own serializer, so this returns the same instance it was given.
   */
  override fun createSerializer(config: DockerTargetEnvironmentConfiguration): DockerTargetEnvironmentConfiguration = config

  override fun createConfigurable(project: Project,
                                  config: DockerTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): DockerTargetConfigurable {
    return DockerTargetConfigurable(project, config, defaultLanguage, parentConfigurable)
  }

  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = true

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: DockerTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // Picks the last wizard step: a custom tool runtime gets DockerConfigureCustomToolStep, and
    // any other runtime type, including null, gets DockerConfigureLanguageStep.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    // The model is filled in before the steps are built, so each step sees the runtime type and
    // the custom-tool flag. All four steps share this one model instance.
    val model = DockerTargetWizardModel(project, configToConfigure)
    model.languageType = runtimeType
    model.isCustomToolConfiguration = isCustomToolConfiguration
    return listOf(DockerTargetMainStep(model),
                  DockerTargetBuildImageStep(model),
                  DockerTargetPullImageStep(model),
                  if (isCustomToolConfiguration) DockerConfigureCustomToolStep(model) else DockerConfigureLanguageStep(model))
  }

  override fun createVolumeContributionUI(): TargetSpecificVolumeContributionUI {
    return object : TargetSpecificVolumeContributionUI {
      /**
       * This is assigned only inside createComponent, so resetFrom and getConfiguredValue throw an
       * uninitialized-property exception if they are called before the component is created.
       */
      private lateinit var mountAsVolume: JBCheckBox
      override fun createComponent(): JComponent {
        return panel {
          row {
            mountAsVolume = checkBox(
              DockerBundle.message("DockerTargetType.VolumeContributionUI.mount.as.volume")
            ).component
          }
        }
      }

      override fun resetFrom(storedData: Map<String, String>) {
        val data = DockerSpecificVolumeData.fromStoredData(storedData)
        mountAsVolume.isSelected = data.mountAsVolume
      }

      override fun getConfiguredValue(): TargetSpecificVolumeData {
        return DockerSpecificVolumeData().also {
          it.mountAsVolume = mountAsVolume.isSelected
        }.toStoredData()
      }
    }
  }

  override fun createEnvironmentRequest(project: Project?, config: DockerTargetEnvironmentConfiguration): TargetEnvironmentRequest {
    // A missing server and a server whose configuration is null both raise an ExecutionException
    // with the same message, which names the stored server name. A non-null configuration of
    // another type fails the cast instead.
    val server = config.dockerServer ?: throw ExecutionException(DockerBundle.message(
      "DockerTargetType.error.cant.find.server",
      config.values.dockerServerName))
    val dockerConfiguration = server.configuration as DockerCloudConfiguration?
                              ?: throw ExecutionException(
                                DockerBundle.message("DockerTargetType.error.cant.find.server",
                                                     config.values.dockerServerName))

    val dockerRuntime = RemoteDockerRuntime.create(dockerConfiguration, project)
    return DockerRemoteRequest(dockerRuntime, config)
  }

  override fun duplicateConfig(config: DockerTargetEnvironmentConfiguration): DockerTargetEnvironmentConfiguration {
    return duplicateTargetConfiguration<DockerTargetEnvironmentConfiguration>(this, config)
  }

  /**
   * Holds the single mount-as-volume flag and converts it to and from the string map that the
   * volume UI persists. A missing entry or an entry that does not parse reads back as false.
   */
  private class DockerSpecificVolumeData {

    var mountAsVolume: Boolean = false

    fun toStoredData(): TargetSpecificVolumeData {
      return object : TargetSpecificVolumeData {
        /**
         * Builds a new map on each call and reads mountAsVolume at that moment, not at the time
         * toStoredData ran.
         */
        override fun toStorableMap(): Map<String, String> = mutableMapOf<String, String>().also {
          it[KEY_MOUNT_AS_VOLUME] = mountAsVolume.toString()
        }
      }
    }

    companion object {
      private const val KEY_MOUNT_AS_VOLUME = "mountAsVolume"

      @JvmStatic
      fun fromStoredData(storedMap: Map<String, String>): DockerSpecificVolumeData {
        return DockerSpecificVolumeData().apply {
          // String.toBoolean returns true only for "true", ignoring case. So "TRUE" gives true,
          // while "yes" or a missing key gives false.
          mountAsVolume = storedMap[KEY_MOUNT_AS_VOLUME]?.toBoolean() ?: false
        }
      }
    }
  }

  companion object {
    @JvmStatic
    val TYPE_ID: String = "docker"
  }

}
