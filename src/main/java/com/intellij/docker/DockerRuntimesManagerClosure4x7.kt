/*
 * Handles an image untag event. If the agent no longer lists the image id, it is dropped from the
 * cache. Otherwise the fetched images, one per id, go to updateImages.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrEmptyArrayAndLogException

internal class DockerRuntimesManagerClosure4x7(private val manager: DockerRuntimesManager,
                                               private val e: DockerEvent) : suspend () -> Unit {
  override suspend fun invoke() {
    val dockerAgentImages = manager.context.agent.obtainImages(null, false).getOrEmptyArrayAndLogException(DockerRuntimesManager.logger)
    val updatedAgentsByKey = dockerAgentImages.associateBy { it.imageId }
    // Any event other than Untag fails this cast with ClassCastException.
    val imageId = (e as DockerEvent.Image.Untag).elementId
    if (!updatedAgentsByKey.keys.contains(imageId)) {
      manager.myImages.remove(imageId)
    }
    else {
      manager.updateImages(updatedAgentsByKey.values)
    }
  }
}
