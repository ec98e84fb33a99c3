/*
 * Bridges a terminal and a process with byte-array channels exposed as streams. A coroutine in a
 * child scope forwards each chunk written to terminalInput to stdin, which subclasses read, then
 * to transferTerminalInputTo collectors; output sent to outToTerminalChannel is read from
 * terminalOutput. close cancels that scope and closes all three streams.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.platform.util.coroutines.childScope
import com.intellij.platform.util.coroutines.channel.ChannelInputStream
import com.intellij.platform.util.coroutines.channel.ChannelOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

abstract class SimpleTerminalPipe(parentCoroutineScope: CoroutineScope) : DockerBasePipe {
  private val myScope = parentCoroutineScope.childScope(supervisor = false)

  protected val outToTerminalChannel = Channel<ByteArray>(Channel.UNLIMITED)
  /**
   * Capacity 0: writes to terminalInput suspend until the forwarding coroutine takes each chunk.
   */
  private val myTerminalInputChannel = Channel<ByteArray>(0)
  private val mySendToProcessChannel = Channel<ByteArray>(0)

  protected val stdin: InputStream = ChannelInputStream.forArrays(myScope, mySendToProcessChannel)

  val terminalInput: OutputStream = ChannelOutputStream.forArrays(myTerminalInputChannel)
  val terminalOutput: InputStream = ChannelInputStream.forArrays(myScope, outToTerminalChannel)

  /**
   * No replay or buffer, so chunks emitted while nobody collects are never delivered to later
   * collectors.
   */
  private val myTerminalInputFlow = MutableSharedFlow<ByteArray>()

  @Volatile
  private var myIsClosed = false

  override fun close() {
    myIsClosed = true
    myScope.cancel()
    terminalInput.close()
    terminalOutput.close()
    stdin.close()
  }

  override fun isClosed(): Boolean {
    return myIsClosed
  }

  init {
    // Forwards terminal input to the process and to the input flow listeners.
    myScope.launch {
      myTerminalInputChannel.consumeEach {
        // Sent first, so a chunk reaches the flow only after stdin has taken it.
        mySendToProcessChannel.send(it)
        myTerminalInputFlow.emit(it)
      }
    }
  }

  /**
   * Runs until cancelled; an IOException is logged and ends the transfer instead of propagating.
   */
  suspend fun transferTerminalInputTo(stream: OutputStream) {
    try {
      myTerminalInputFlow.collect {
        withContext(Dispatchers.IO) {
          stream.write(it)
          stream.flush()
        }
      }
    }
    catch (e: IOException) {
      LoggerFactory.getLogger(SimpleTerminalPipe::class.java).error(e.message, e)
    }
  }
}
