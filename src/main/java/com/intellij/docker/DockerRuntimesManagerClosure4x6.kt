/*
 * Drops cached images whose key is missing from the image ids the agent currently lists.
 */
package com.intellij.docker

import com.intellij.docker.utils.getOrEmptyArrayAndLogException

internal class DockerRuntimesManagerClosure4x6(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val imageIds = manager.context.agent.obtainImages(null, false)
      .getOrEmptyArrayAndLogException(DockerRuntimesManager.logger).map { it.imageId }.toSet()
    // An empty listing removes every cached image.
    manager.myImages.removeEntriesBy { !imageIds.contains(it.key) }
  }
}
