/*
 * Produces the fixed top-level group runtimes for one manager as a sequence. The order is compose
 * applications, devcontainers, containers, images, networks, then volumes. Every group gets the
 * manager's context and project.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import kotlin.sequences.SequenceScope

suspend fun SequenceScope<DockerGroupRuntime<out DockerRuntimeBase>>.runtimeGroups(manager: DockerRuntimesManager) {
  yield(DockerGroupRuntime.ComposeApplicationsGroup(manager.context, manager.project))
  yield(DockerGroupRuntime.DevcontainersGroup(manager.context, manager.project))
  yield(DockerGroupRuntime.ContainersGroup(manager.context, manager.project))
  yield(DockerGroupRuntime.ImagesGroup(manager.context, manager.project))
  yield(DockerGroupRuntime.NetworksGroup(manager.context, manager.project))
  yield(DockerGroupRuntime.VolumesGroup(manager.context, manager.project))
}
