package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.util.dockerUserFriendlyMessage

// Retry on certain errors: docker can't find the image, pull the image again!
internal class DockerAgentDeploymentImplRunDeployClosure4(
  private val deployment: DockerAgentDeploymentImpl,
  private val ttySink: TtySink,
  private val firstTag: String,
  private val platform: String?,
  private val customRunOptionsCmd: CreateContainerCmd
) : suspend (Throwable) -> ContainerUpdateResultImpl {

  /**
   * Only a not-found error is retried, and only when pulling is allowed; everything else is
   * rethrown unchanged, including not-found when pulling is set to never.
   */
  override suspend fun invoke(error: Throwable): ContainerUpdateResultImpl {
    val shouldRetryDeploy = error is NotFoundException &&
                            deployment.config.pullImage != DockerAgentDeploymentConfig.PullImage.NEVER

    if (!shouldRetryDeploy) {
      throw error
    }
    // The readable message is printed to the terminal before the pull, so the user sees why a pull
    // starts.
    val notFoundWarning = error.dockerUserFriendlyMessage()
    ttySink.ttyPrintln(notFoundWarning)

    // Retry and pull again the image!
    val pullResult = deployment.context.pullImage(firstTag, ttySink, platform)

    // The container is created from the pulled image id rather than the tag, so it uses exactly
    // the image just fetched even if the tag moves.
    val newCreateContainerResponse =
      deployment.context.createContainer(pullResult.imageId, ttySink, deployment.config, deployment.pathMapper, customRunOptionsCmd)

    // Retry run and return
    // renew newAgentContainer with the new container
    pullResult.setNewAgentContainer(newCreateContainerResponse)
    // The pull result doubles as the deploy result; it carries the pulled image id and the new
    // container. A failure here propagates, so there is one retry.
    return pullResult
  }
}
