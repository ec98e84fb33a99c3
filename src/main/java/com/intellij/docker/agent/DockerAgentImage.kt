/*
 * Describes a Docker image as an application, exposing its tags, environment and platform, and
 * allowing deletion and an experimental push that reports progress.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Image
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture

interface DockerAgentImage : DockerAgentApplication {
  /**
   * Read from image.id unless an implementation overrides it.
   */
  override val imageId: String
    get() = image.id

  override val image: Image

  override val imageRepoTags: Array<String>

  override val env: Map<String, String>

  override val os: String?

  override val arch: String?

  override val user: String?

  fun deleteImage(): CompletableFuture<Unit>

  @ApiStatus.Experimental
  suspend fun pushImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess
}
