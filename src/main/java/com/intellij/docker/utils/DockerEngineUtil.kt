package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration

object DockerEngineUtil {
  /**
   * True when the connection reaches the engine through a local unix socket (unix://...).
   */
  fun isUnixSocket(configuration: DockerCloudConfiguration): Boolean = configuration.apiUrl.startsWith("unix:")
}
