/*
 * Models a Docker server's connection state as a sealed set of statuses. Each status supplies its
 * text lazily and derives its icon from itself on every access.
 */
package com.intellij.docker

import com.intellij.docker.ui.utils.getServerIcon
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.runtime.ConnectionStatus
import java.util.function.Supplier
import javax.swing.Icon

sealed class DockerServerStatus(override val text: Supplier<String>) : DockerStatus {
  override val icon: Icon get() = getServerIcon(this)

  object Connecting : DockerServerStatus({ ConnectionStatus.CONNECTING.presentableText })

  object Connected : DockerServerStatus({ ConnectionStatus.CONNECTED.presentableText })

  /**
   * Shows the throwable's message, or a fixed fallback when the message is null.
   */
  class Error(val reason: Throwable) : DockerServerStatus({ reason.message ?: "unknown error" })

  object Disconnected : DockerServerStatus({ ConnectionStatus.DISCONNECTED.presentableText })

  object NotConnected : DockerServerStatus(CloudBundle.messagePointer("cloud.status.double.click.to.connect"))

}
