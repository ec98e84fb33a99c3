package com.intellij.docker.remote.run.runtime

import com.intellij.docker.DockerCloudConfiguration
import java.net.URI

internal object DockerUtil {
  /**
   * The host of the engine's API URL. A socket or pipe connection has no host part: the engine then
   * runs on this machine.
   */
  fun getDockerHost(account: DockerCloudConfiguration): String =
    runCatching { URI(account.apiUrl).host }.getOrNull() ?: "localhost"
}
