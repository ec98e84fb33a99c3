/*
 * Starts an image build through docker-java and returns a future that is meant to resolve to a
 * queue of byte-array progress items. The build command is made from the deployment config and
 * started asynchronously with a callback that holds the same future and adapts each build response
 * item. An IOException or ApiTaskException thrown while creating or starting the command completes
 * the future exceptionally rather than escaping the call.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import java.io.IOException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

internal class DockerAgentImageBuilderImpl(private val client: DockerClient) : DockerAgent.DockerImageBuilder {

  override fun asyncBuildImage(buildConfig: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    val result = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      // Only IOException and ApiTaskException are caught here, so any other exception from
      // forConfig or the async start still propagates to the caller.
      BuildImageCmdWithCleanup.forConfig(client, buildConfig).asyncBuildImage(BuildImageCallback(result))
    }
    catch (e: IOException) {
      result.completeExceptionally(e)
    }
    catch (e: ApiTaskException) {
      result.completeExceptionally(e)
    }
    return result;
  }

  private class BuildImageCallback(promise: CompletableFuture<BlockingQueue<ByteArray>>
  ) : PromisingSerializedItemsCallback<BuildResponseItem>(promise) {
    /**
     * Called for each build response item; it adapts the docker-java item into the agent's
     * DockerResponseItem builder for the base callback.
     */
    override fun wrapAgentItem(agentItem: BuildResponseItem): DockerResponseItem.Builder {
      return DockerResponseItem.fromAgentBuildItem(agentItem)
    }
  }
}
