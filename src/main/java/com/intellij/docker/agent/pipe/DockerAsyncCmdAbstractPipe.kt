/*
 * Base class for terminal pipes that run an asynchronous docker-java command and stream its output
 * frames into the terminal channel. start builds the command with cmd(), runs it with the callback
 * from callback(), and returns the pipe. When the stream starts, the callback stores a way to
 * close itself, so closing the pipe also closes the stream. Closing the callback prints a
 * disconnect notice and then closes the pipe, and subclasses can add steps through beforeStart and
 * beforeClose.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AsyncDockerCmd
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.channels.trySendBlocking
import org.slf4j.LoggerFactory
import java.io.Closeable
import java.io.IOException
import kotlin.io.use
import kotlin.text.Charsets

/**
 * Pipe, which writes to output stream for every output frame
 */
abstract class DockerAsyncCmdAbstractPipe<CMD_T : AsyncDockerCmd<CMD_T, Frame>>(protected val context: DockerAgentContext) :
  DockerTerminalPipe.WithTty(context.agent.scope) {
  companion object {
    private val logger = LoggerFactory.getLogger(DockerAsyncCmdAbstractPipe::class.java)
  }

  @Volatile
  private var myCloseFunction: (() -> Unit)? = null

  fun start(): DockerTerminalPipe {
    // use closes the command object as soon as exec returns; the output then keeps arriving
    // through the callback.
    cmd().use { cmd: CMD_T ->
      cmd.exec(callback())
    }
    return this
  }

  protected abstract fun cmd(): CMD_T

  protected abstract fun callback(): AgentResultCallbackTemplate.Adapter<Frame>

  /**
   * The stored lambda calls the adapter's own close, not the final override, so closing from the
   * pipe side does not run beforeClose again or loop back here.
   */
  override fun close() {
    myCloseFunction?.let { it() }
    super.close()
  }

  protected open inner class MyDockerResultCallback : AgentResultCallbackTemplate.Adapter<Frame>() {

    protected open fun beforeClose() {
      setShowCursor(false)
      printInfo(DockerAgentBundle.message("DockerAsyncCmdAbstractPipe.disconnected.from.container"))
    }

    protected open fun beforeStart() {}

    final override fun onStart(stream: Closeable?) {
      beforeStart()
      myCloseFunction = { super.close() }
      super.onStart(stream)
    }

    override fun onNext(frame: Frame?) {
      frame?.let {
        // The payload is decoded as UTF-8 and each LF becomes CRLF so the terminal returns to
        // column zero, e.g. "a\nb" becomes "a\r\nb".
        val toPrint = String(it.payload, Charsets.UTF_8).replace("\n", "\r\n").toByteArray()
        try {
          when (it.streamType) {
            // Stdout, stderr and raw frames all go to the same terminal channel; trySendBlocking
            // waits while the channel is full.
            StreamType.STDOUT, StreamType.RAW, StreamType.STDERR -> outToTerminalChannel.trySendBlocking(
              toPrint)
            else -> LoggerFactory.getLogger(MyDockerResultCallback::class.java).error("unknown stream type:" + it.streamType)
          }
        }
        catch (e: IOException) {
          onError(e)
        }
      }
    }

    /**
     * The order is: disconnect notice, then the stream is closed, then the owning pipe is closed.
     */
    final override fun close() {
      beforeClose()
      super.close()
      this@DockerAsyncCmdAbstractPipe.close()
    }
  }
}
