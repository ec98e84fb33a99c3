/*
 * Creates a container from the first tag, using the deployment's config, path mapper and custom
 * run options. It then turns the new container's image id into a deploy result and attaches the
 * created container to that result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.CoroutineScope

// Creates the container from the first tag and attaches it to the resulting deploy result.
internal class DockerAgentDeploymentImplRunDeployClosure3(
  private val deployment: DockerAgentDeploymentImpl,
  private val firstTag: String,
  private val ttySink: TtySink,
  private val customRunOptionsCmd: CreateContainerCmd
) : suspend (CoroutineScope) -> ContainerUpdateResultImpl {

  override suspend fun invoke(scope: CoroutineScope): ContainerUpdateResultImpl {
    val newCreateContainerResponse =
      deployment.context.createContainer(firstTag, ttySink, deployment.config, deployment.pathMapper, customRunOptionsCmd)
    // The result is built from the image id in the create response, not from firstTag, and
    // setNewAgentContainer must follow so that the result carries the container.
    val result = newCreateContainerResponse.imageId.toDeployResult(deployment.context)
    result.setNewAgentContainer(newCreateContainerResponse)
    return result
  }
}
