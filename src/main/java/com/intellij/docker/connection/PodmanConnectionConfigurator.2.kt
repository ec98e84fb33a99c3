package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.podman.PodmanConfigurationData
import com.intellij.docker.podman.PodmanService
import com.intellij.openapi.util.SystemInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Keys under which Podman settings are stored in a configuration's contributed data.
 */
const val PODMAN_EXECUTABLE = "PodmanConnectionConfigurator.PodmanExecutable"
const val SYSTEM_CONNECTION_NAME = "PodmanConnectionConfigurator.PodmanConnectionName"

val PODMAN_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "podman.exe" else "podman"

/**
 * Null removes the entry rather than storing null. When contributedData is null, the setter does
 * nothing and the getter returns null.
 */
var DockerCloudConfiguration.storedPodmanConnectionName: String?
  get() = contributedData?.get(SYSTEM_CONNECTION_NAME) as String?
  set(value) {
    if (value != null) {
      contributedData?.put(SYSTEM_CONNECTION_NAME, value)
    }
    else {
      contributedData?.remove(SYSTEM_CONNECTION_NAME)
    }
  }

internal suspend fun instantiatePodmanConnectionExecutableEditor(
  coroutineScope: CoroutineScope,
  onPodmanExecutableSettingsChanged: (String) -> Unit): PodmanConnectionExecutableEditor {
  val podmanApi = PodmanService.getInstance()
  // A fresh default configuration is used only to locate the Podman executable.
  val config = DockerCloudConfiguration()
  val data = podmanApi.getPodmanConfigurationData(config)
  // An empty path is used when no Podman executable was found.
  return PodmanConnectionExecutableEditor(coroutineScope, data?.podmanCli?.exePath ?: "", onPodmanExecutableSettingsChanged)
}

/**
 * Fetches the Podman configuration data for this configuration, failing if the Podman executable could not be located.
 */
internal suspend fun DockerCloudConfiguration.getMandatoryPodmanConfigurationData(): PodmanConfigurationData {
  val podmanApi = PodmanService.getInstance()
  return checkNotNull(podmanApi.getPodmanConfigurationData(this)) {
    "Podman executable could not be located"
  }
}
