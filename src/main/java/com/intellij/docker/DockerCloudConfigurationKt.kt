package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import org.jetbrains.annotations.ApiStatus

suspend fun DockerCloudConfiguration.createAgent(): DockerAgent {
  val dockerAgent = DockerAgent.createInstance(DockerMainCoroutineScopeHolder.getInstance().createChildScope())
  val connector = DockerAgentConnector(this, dockerAgent)
  connector.connect()
  return dockerAgent
}

/**
 * Sets [DockerCloudConfiguration.dockerExePath] and [DockerCloudConfiguration.dockerComposeExePath] to autodetected values.
 * After this function, [DockerCloudConfiguration.autoDetectExePaths] will not be null
 */
@ApiStatus.Internal
suspend fun DockerCloudConfiguration.updateBinaryPaths() {
  // An explicit false means the user set the paths by hand, so they are left untouched.
  if (autoDetectExePaths == false) return
  val pathsProvider = DockerBinaryPathsProvider.getInstanceAsync()
  val dockerExe = pathsProvider.getDockerPathWithAutodetection(this)
  dockerExePath = dockerExe
  // The compose path is set to the docker executable itself.
  dockerComposeExePath = dockerExe
  if (autoDetectExePaths == null) {
    // Autodetection stays on only if the deprecated settings are blank or already equal the
    // detected paths, so custom deprecated paths are not silently overridden.
    autoDetectExePaths = if (hasDefaultLocalConnectionConfig()) {
      val deprecatedDockerPath = DockerSettings.getInstance().dockerPath
      val deprecatedComposePath = DockerSettings.getInstance().dockerComposePath
      (deprecatedDockerPath?.isBlank() != false && deprecatedComposePath?.isBlank() != false) ||
      (dockerExePath == deprecatedDockerPath && dockerComposeExePath == deprecatedComposePath)
    }
    else {
      true
    }
  }
}
