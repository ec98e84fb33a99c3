package com.intellij.docker.settings

import com.intellij.remoteServer.configuration.RemoteServer

// Orders servers by their hash codes
class DockerConnectionsListConfigurableIsModifiedInlinedSortedByClosure2<T> : Comparator<RemoteServer<*>> {
  /**
   * Equal hash codes compare as 0, so distinct servers may tie and keep their incoming order.
   */
  override fun compare(a: RemoteServer<*>, b: RemoteServer<*>): Int = compareValues(a.hashCode(), b.hashCode())
}
