/*
 * Makes a Docker server display its name through toString; equality follows the wrapped server.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

internal data class ServerItem(val server: RemoteServer<DockerCloudConfiguration>) {
  override fun toString(): String = server.name
}
