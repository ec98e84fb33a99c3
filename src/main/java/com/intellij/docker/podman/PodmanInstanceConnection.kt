/*
 * Tells apart a direct Podman connection and one made through a named system connection.
 */
package com.intellij.docker.podman

sealed interface PodmanInstanceConnection {
  object Direct : PodmanInstanceConnection

  class SystemConnection(val connectionName: String) : PodmanInstanceConnection
}
