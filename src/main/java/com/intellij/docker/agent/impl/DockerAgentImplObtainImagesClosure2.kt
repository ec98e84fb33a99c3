/*
 * Lists images, optionally all of them and optionally filtered by label, and wraps each one with a
 * fresh agent context and the result of a per-image lookup.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching

internal class DockerAgentImplObtainImagesClosure2(private val agent: DockerAgentImpl, private val all: Boolean, private val label: String?) : ApiTask.Computation<List<DockerAgentImageImpl>> {
  override suspend fun run(): List<DockerAgentImageImpl> {
    val listImagesCmd = agent.dockerClient.listImagesCmd().withShowAll(all)
    // With a null label, images are listed without a label filter.
    if (label != null) listImagesCmd.withLabelFilter(label)
    val images = listImagesCmd.execOnIO()
    return images.map { image ->
      val context = agent.DockerAgentContextImpl()
      val result = safeCatching(DockerAgentImplObtainImagesClosure2x1x1(agent, image))
      // A failed lookup is logged with its image and leaves that data null instead of failing the
      // whole listing.
      result.exceptionOrNull()?.let { e ->
        DockerAgentImpl.myLogger.error(e.message, e, image)
      }
      DockerAgentImageImpl(context, image, result.getOrNull())
    }
  }
}
