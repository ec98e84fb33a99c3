/*
 * Opens a path inside a Docker container as an IDE project. It gets the container's IJent API and
 * registers the container's file system under a local root made for that container. It then
 * resolves the path inside that file system and opens the result. Paths already in the
 * recent-projects list are reopened through that manager; any other path is created as a new
 * project and then opened, both in a new frame. The blocking variant runs the same steps under a
 * modal progress dialog.
 */
package com.intellij.docker.ijent

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ijent.DockerIjentDeployingStrategy.Companion.getOrCreateIjentApi
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.execution.ijent.nio.IjentNioFsRegistry
import com.intellij.ide.RecentProjectsManagerBase
import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.ijent.IjentPosixApi

import java.nio.file.Path

suspend fun DockerApplicationRuntime.openProject(path: String) {
  val ijentApi = agentContainer.getOrCreateIjentApi(server)
  val fs = IjentNioFsRegistry.instanceAsync().registerFs(
    api = ijentApi,
    root = computeEelRootPath(agentContainer),
    providerPrefix = "docker",
  )
  // Strips one leading slash so the container path resolves under the registered root, e.g.
  // "/work/app" becomes "work/app".
  val projectPath = fs.resolve(path.removePrefix("/"))
  openProject(projectPath)
}

/** The local root under which the container's file system is registered, one per container. */
private fun computeEelRootPath(container: DockerAgentContainer): String = "/docker-" + container.containerId

/**
 * Blocks the caller until the suspend openProject finishes, showing a modal progress title
 * meanwhile.
 */
fun DockerApplicationRuntime.openProjectUnderModalProgress(path: String): Unit = runWithModalProgressBlocking(
  owner = ModalTaskOwner.guess(),
  title = DockerBundle.message("Docker.openProject.progress"),
) {
  openProject(path)
}

private suspend fun openProject(location: Path) {
  val recentProjectManager = RecentProjectsManagerBase.getInstanceEx()
  // Membership is checked against the string form of the resolved path, so only an exact textual
  // match counts as recent.
  if (recentProjectManager.recentPaths.contains(location.toString())) {
    recentProjectManager.openProject(projectFile = location, options = OpenProjectTask { forceOpenInNewFrame = true; runConfigurators = true; refreshVfsNeeded = true })
  }
  else {
    ProjectManagerEx.getInstanceEx().apply {
      val projectTask = OpenProjectTask().asNewProject().withForceOpenInNewFrame(true)
      // Creates the project at the location first and then opens it, both calls using the same
      // new-project task.
      newProjectAsync(file = location, options = projectTask)
      openProjectAsync(projectStoreBaseDir = location, options = projectTask)
    }
  }
}
