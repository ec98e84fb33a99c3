package com.intellij.docker.runtimes

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.openapi.project.Project
import java.awt.event.MouseEvent

/**
 * The contributor of a server node: a double click on a server that is not connected connects it.
 */
internal class DockerServerRuntimeServiceViewContributorClosure2x1(
  private val runtime: DockerServerRuntime,
  private val project: Project,
) : DockerRuntimeServiceViewContributor(runtime) {
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    if (runtime.isConnected) return false
    DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(runtime.server)
    return true
  }
}
