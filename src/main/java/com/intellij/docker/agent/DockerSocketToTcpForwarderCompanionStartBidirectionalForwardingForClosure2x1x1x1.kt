/*
 * Client-to-process half of the forwarding: reads bytes from the client socket and writes them
 * into the dial-stdio process's stdin channel, suspending until the copy returns.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.util.copyTo
import java.nio.channels.SocketChannel
import java.nio.channels.WritableByteChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Copies everything the client sends into the process input.
 */
internal class DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1x1(
  private val clientSocket: SocketChannel,
  private val processOutput: WritableByteChannel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    clientSocket.copyTo(processOutput)
  }
}
