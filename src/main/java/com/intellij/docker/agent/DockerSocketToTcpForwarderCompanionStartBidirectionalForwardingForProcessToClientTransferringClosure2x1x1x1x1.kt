/*
 * Process-to-client half of the forwarding: reads bytes the dial-stdio process writes to its
 * stdout and sends them to the client socket, suspending until the copy returns.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.util.copyTo
import java.nio.channels.ReadableByteChannel
import java.nio.channels.SocketChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Copies everything the process writes back to the client.
 */
internal class DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForProcessToClientTransferringClosure2x1x1x1x1(
  private val processInput: ReadableByteChannel,
  private val clientSocket: SocketChannel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    processInput.copyTo(clientSocket)
  }
}
