package com.intellij.docker.action.registry

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.util.text.nullize
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

private fun DockerClient.asyncPullImage(
  registry: String,
  namespace: String?,
  repository: String,
  tag: String?,
): CompletableFuture<BlockingQueue<ByteArray>> {
  val future = CompletableFuture<BlockingQueue<ByteArray>>()
  // A null or blank namespace adds no segment: ("reg", "team", "app") gives "reg/team/app", while
  // ("reg", null, "app") gives "reg/app".
  val nsOrEmpty = namespace.nullize(true)?.let { "$it/" } ?: ""
  val pullingImageCmd: PullImageCmd = pullImageCmd("${registry}/${nsOrEmpty}${repository}")
  tag?.let { pullingImageCmd.withTag(it) }
  try {
    pullingImageCmd.use { cmd ->
      cmd.exec(PromisingSerializedItemsCallback(future))
    }
  }
  catch (e: Exception) {
    // Failures from building or running the command reach the caller only through the returned
    // future, never as a thrown exception.
    future.completeExceptionally(e)
  }
  return future
}
