/*
 * Fetches the agent's volumes when invoked as a suspend action, collects their names into a set,
 * and then filters the manager's volume map against that set.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.utils.InternalUtilsGetOrEmptyArrayAndLogExceptionClosure

// Drops cached volumes whose names the agent no longer reports
internal class DockerRuntimesManagerClosure4x9(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val agent = manager.context.agent
    // A failed fetch goes to the logging handler and is then treated like an empty volume list, so
    // in that case no name is retained.
    val volumes = agent.obtainVolumes()
                    .onFailure(InternalUtilsGetOrEmptyArrayAndLogExceptionClosure<DockerAgentVolume>(false, DockerRuntimesManager.logger))
                    .getOrNull() ?: emptyArray<DockerAgentVolume>()
    // Entries are matched by key against these names, and duplicate names collapse into one.
    val retainableVolumeNames = volumes.map { it.volume.name }.toSet()
    manager.myVolumes.removeEntriesBy { it.key !in retainableVolumeNames }
  }
}
