/*
 * Models one Compose service at runtime: its containers are found by filtering every known
 * container on Compose data, and its Compose files are gathered from those containers; the parent
 * is fetched through the supplied function on each access.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.util.ComposeVersion
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.openapi.project.Project

import java.nio.file.Path

internal class ComposeServiceRuntimeImpl(
  context: DockerRuntimeContext,
  serviceName: String,
  composeVersion: ComposeVersion,
  private val composeProjectRuntime: () -> ComposeApplicationRuntime,
  project: Project,
) : ComposeServiceRuntime(context, serviceName, composeVersion, project) {
  override val parent: ComposeApplicationRuntime
    get() = composeProjectRuntime.invoke()

  /**
   * Recomputed per read; matching needs both service and parent project name, so same-named
   * services of other projects are excluded.
   */
  override val containers: List<DockerApplicationRuntime>
    get() = context.runtimesManager.containers.values
      .filter { it.composeData.let { data -> data != null && data.service == serviceName && data.project == parent.composeProjectName } }

  override val composeFiles: Set<Path>
    get() = if (composeVersion.isComposeFilesLabelSupported()) {
      // Blank paths are dropped and duplicates merged; unsupported Compose versions yield an empty
      // set.
      containers.flatMap { it.composeData?.files?.filter { path -> path.toString().isNotBlank() } ?: emptySet() }.toSet()
    }
    else {
      emptySet()
    }
}
