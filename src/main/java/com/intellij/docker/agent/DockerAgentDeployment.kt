/*
 * Declares deploying an application in two forms, a CompletableFuture and a suspend call, each
 * returning a container update result.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture

interface DockerAgentDeployment {

  /**
   * The image builder defaults to null here, just as in deploy.
   */
  @ApiStatus.Internal
  fun deployAsync(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>? = null): CompletableFuture<DockerAgentApplication.ContainerUpdateResult>

  suspend fun deploy(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>? = null): DockerAgentApplication.ContainerUpdateResult
}
