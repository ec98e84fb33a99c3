/*
 * Chooses the icon for container, compose project and server states. The when expressions have no
 * else branch, so each state must be listed explicitly for the code to compile.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.AnimatedIcon
import javax.swing.Icon

/**
 * The icon is taken from the status itself; nothing is mapped here.
 */
fun getContainerIcon(status: DockerContainerStatus): Icon = status.icon

/**
 * A compose project with running services shows the running-containers icon, any other the grey one.
 */
fun getComposeProjectIcon(status: ComposeServiceStatus): Icon = when (status) {
  ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY, ComposeServiceStatus.UNHEALTHY -> DockerIcons.ContainersList_2
  ComposeServiceStatus.STOPPED, ComposeServiceStatus.ERROR, ComposeServiceStatus.WITHOUT_CONTAINERS -> DockerIcons.ContainersList_2_grey
}

fun getServerIcon(status: DockerServerStatus): Icon = when (status) {
  DockerServerStatus.Connected -> DockerIcons.Docker
  // While connecting, the server shows a spinning icon.
  DockerServerStatus.Connecting -> AnimatedIcon.Default.INSTANCE
  is DockerServerStatus.Error -> AllIcons.General.Error
  // Both unconnected states share a greyed-out Docker logo.
  DockerServerStatus.Disconnected, DockerServerStatus.NotConnected -> IconLoader.getDisabledIcon(DockerIcons.Docker)
}
