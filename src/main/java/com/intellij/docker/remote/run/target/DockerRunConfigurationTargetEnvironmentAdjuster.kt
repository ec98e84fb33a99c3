/*
 * Applies a run configuration's Docker container settings to a Docker target request, and supplies
 * the editor for those settings. The factory turns the adjuster on for SDKs built on the Docker
 * target type or on Docker credentials, and it always returns the one shared object. adjust reads
 * the settings stored on the run configuration, or the project defaults, and passes them to
 * applyAdditionalDockerContainerSettings. That method writes upload volumes, port bindings,
 * environment variables and the final run options onto the request.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.run.configuration.DockerContainerCliSettingsEditor
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.configuration.DockerTargetType
import com.intellij.execution.configuration.AbstractRunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.target.RunConfigurationTargetEnvironmentAdjuster
import com.intellij.execution.target.TargetBasedSdkAdditionalData
import com.intellij.execution.target.TargetBasedSdks
import com.intellij.execution.target.TargetEnvironment.TargetPath
import com.intellij.execution.target.TargetEnvironment.TargetPortBinding
import com.intellij.execution.target.TargetEnvironment.UploadRoot
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteSdks

import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus

internal object DockerRunConfigurationTargetEnvironmentAdjuster : RunConfigurationTargetEnvironmentAdjuster {
  class Factory : RunConfigurationTargetEnvironmentAdjuster.Factory {
    override fun isEnabledFor(sdk: Sdk): Boolean {
      return TargetBasedSdks.isBasedOnTargetType(sdk, DockerTargetType.TYPE_ID) ||
             RemoteSdks.isBasedOnCredentialsType(sdk, DockerCredentialsType.getInstance())
    }

    /**
     * The adjuster object has no fields, so every enabled SDK gets the same instance.
     */
    override fun createAdjuster(sdk: Sdk) = DockerRunConfigurationTargetEnvironmentAdjuster
  }

  override fun adjust(targetEnvironmentRequest: TargetEnvironmentRequest, runConfiguration: RunConfigurationBase<*>) {
    // Requests of any other type are left untouched. Run configurations with no stored settings
    // fall back to the project defaults.
    if (targetEnvironmentRequest is DockerRemoteRequest) {
      val settings = runConfiguration.getCopyableUserData(DockerContainerSettings.KEY) ?: DockerContainerSettings.defaultSettings(runConfiguration.project)
      targetEnvironmentRequest.applyAdditionalDockerContainerSettings(settings)
    }
  }

  @ApiStatus.Internal
  fun DockerRemoteRequest.applyAdditionalDockerContainerSettings(dockerContainerSettings: DockerContainerSettings) {
    // extend run options if needed
    var runCliOptions = dockerContainerSettings.runCliOptions ?: configuration.state.containerConfig.runCliOptions
    // Options from the settings take precedence over the configuration's container options.
    // Trimming keeps the appended flag clean: " -v x " becomes "-v x --publish-all".
    runCliOptions = runCliOptions.trim()

    dockerContainerSettings.volumeBindings.forEach {
      val hostPath = it.hostPath
      val containerPath = it.containerPath
      // Bindings that lack either path are skipped. Each complete binding becomes a persistent
      // upload root at its container path.
      if (hostPath != null && containerPath != null) {
        val hostRoot = Path.of(hostPath)
        uploadVolumes.add(UploadRoot(hostRoot, TargetPath.Persistent(containerPath)))
      }
    }

    // When publish-all is on, only the flag is added and portBindings is never read. Otherwise
    // each binding is added as a target port binding.
    if (dockerContainerSettings.isPublishAllPorts) {
      // ignore the single port options when option '-P' is used
      runCliOptions = if (runCliOptions.isNullOrBlank()) {
        PUBLISH_ALL
      }
      else {
        "$runCliOptions $PUBLISH_ALL"
      }
    }
    else {
      dockerContainerSettings.portBindings.forEach {
        targetPortBindings.add(TargetPortBinding(it.hostPort, it.containerPort))
      }
    }

    // This replaces the request's environment map rather than merging into it. For duplicate
    // names, the value of the last entry wins.
    dockerContainerSettings.envVars.associate { it.name to it.value }
      .let {
        environmentVariables = it
      }

    this.runCliOptions = runCliOptions
  }

  override fun providesAdditionalRunConfigurationUI(): Boolean = true

  override fun createAdditionalRunConfigurationUI(runConfiguration: AbstractRunConfiguration, sdkGetter: () -> Sdk?): SettingsEditor<AbstractRunConfiguration> {
    // The editor's argument is ignored. The SDK is read afresh on each call, so the editor sees
    // the current SDK choice.
    val serverGetter = { _: Any? ->
      sdkGetter.invoke()?.tryGetDockerServer()
    }
    @Suppress("UNCHECKED_CAST")
    return DockerContainerCliSettingsEditor(runConfiguration.project, serverGetter) as SettingsEditor<AbstractRunConfiguration>
  }

  /**
   * Returns null unless the SDK carries target-based data whose configuration is a Docker target
   * configuration.
   */
  private fun Sdk.tryGetDockerServer() = (sdkAdditionalData as? TargetBasedSdkAdditionalData)
    ?.targetEnvironmentConfiguration
    ?.let {
      it as? DockerTargetEnvironmentConfiguration
    }
    ?.dockerServer
}
