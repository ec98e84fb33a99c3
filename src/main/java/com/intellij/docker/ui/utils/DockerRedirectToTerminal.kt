/*
 * Drains a queue of encoded Docker response packets, prints each decoded item to a terminal sink
 * and collects the aux details the items carry. It runs synchronously when used as a Consumer of
 * the queue, or asynchronously on the application executor once a future supplies the queue. An
 * empty byte array ends the stream.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.DockerResponseItemTtyHandler
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.Base64
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

internal class DockerRedirectToTerminal(private val ttySink: TtySink) : Consumer<BlockingQueue<ByteArray>> {

  override fun accept(t: BlockingQueue<ByteArray>) {
    onPullChannelAvailable(t)
  }

  /**
   * A failure of the channel future or of the draining is logged and printed in red to the sink.
   * The returned future then completes with null instead of exceptionally.
   */
  fun redirectToTerminalLater(channelPromise: CompletableFuture<BlockingQueue<ByteArray>>): CompletableFuture<List<DockerResponseItem.AuxDetail>> =
    channelPromise
      .thenApplyAsync(this::onPullChannelAvailable, AppExecutorUtil.getAppExecutorService())
      .exceptionally {
        LOG.warn(it)
        ttySink.coloredTtyPrintln(DockerBundle.message("DockerPullToTerminal.error.operation.failed", it.message), TtySink.Colors.RED)
        null
      }

  internal fun onPullChannelAvailable(channel: BlockingQueue<ByteArray>): List<DockerResponseItem.AuxDetail> {
    val imageIds = ArrayList<DockerResponseItem.AuxDetail>()
    val handler = DockerResponseItemTtyHandler(ttySink)
    LOG.trace("poll: about to start")

    // An empty packet marks the end of the stream
    polling@ while (true) {
      try {
        // The 3-second timeout only wakes the loop so it can trace. A null poll keeps waiting, so
        // the loop ends only when an empty packet arrives.
        val polled = channel.poll(3, TimeUnit.SECONDS)
        if (polled == null) {
          LOG.trace("poll: nothing polled for 3 seconds")
        }
        else if (polled.isEmpty()) {
          LOG.trace("poll: closing signal received")
          break@polling
        }
        else {
          val decoded = DockerResponseItem.Impl.fromByteArray(polled)
          if (LOG.isTraceEnabled) {
            LOG.trace("packet: ${Base64.getEncoder().encodeToString(polled)}")
            LOG.trace("decode: $decoded")
          }
          handler.handleItem(decoded)
          // Only decoded items that carry aux data are collected, in the order they arrive.
          decoded.aux?.let { imageIds += it }
        }
      } catch (e: InterruptedException) {
        // Interruption is logged and polling resumes, so the loop still needs an empty packet to
        // end.
        LOG.error(e)
      }
    }

    LOG.trace("poll: finished")
    return imageIds.toList()
  }

  companion object {
    val LOG: Logger = Logger.getInstance(DockerRedirectToTerminal::class.java)
  }
}
