/*
 * Collects response items as serialized byte arrays in a queue that a consumer reads through the
 * future. The queue is created lazily, and creating it completes the future, which onStart forces.
 * Errors and completion append an empty array as the end marker. Once the channel is closed, later
 * items are dropped.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.ResponseItem
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue

// Items are serialized to byte arrays and put into a queue, which completes the result on first access.
open class PromisingSerializedItemsCallback<RI: ResponseItem>(
  private val result: CompletableFuture<BlockingQueue<ByteArray>>
) : ResponseItemCallbackTemplate<RI>() {
  /**
   * Written in closeChannel and read in onNext; volatile makes the closed flag visible to callback
   * threads.
   */
  @Volatile
  private var myIsClosed = false

  private val myChannel: BlockingQueue<ByteArray> by lazy {
    LinkedBlockingQueue<ByteArray>().also {
      result.complete(it)
    }
  }

  protected open fun wrapAgentItem(agentItem: RI): DockerResponseItem.Builder = DockerResponseItem.fromAgentItem(agentItem)

  override fun onStart(stream: Closeable) {
    // Touching the lazy queue completes the future, so the consumer gets the queue even if no item
    // ever arrives.
    myChannel
    super.onStart(stream)
  }

  override fun onNext(item: RI?) {
    if (item == null || myIsClosed) {
      return
    }

    sendResponseItem(wrapAgentItem(item).build())
  }

  override fun doOnError(throwable: Throwable) {
    // An override may return null, in which case only the end marker is sent.
    wrapError(throwable)?.let(::sendResponseItem)
    closeChannel()
  }

  override fun onComplete() {
    super.onComplete()
    closeChannel()
  }

  protected open fun wrapError(throwable: Throwable): DockerResponseItem.Impl? {
    return DockerResponseItem.Builder().withError(code = 0, message = throwable.dockerUserFriendlyMessage()).build()
  }

  private fun sendResponseItem(item: DockerResponseItem.Impl) {
    try {
      myChannel.add(item.toByteArray())
    }
    catch (e: IOException) {
      closeChannel()
    }
  }

  private fun signalClosed(): ByteArray = ByteArray(0)

  /**
   * Signal close of new items by sending empty array of bytes.
   */
  private fun closeChannel() {
    // Stops a second end marker when both an error and completion close the channel.
    if (!myIsClosed) {
      myChannel.add(signalClosed())
      myIsClosed = true
    }
  }
}
