/*
 * Copies bytes both ways between an accepted client socket and a process's input and output
 * channels. The process-to-client copy runs as an async job in the given scope, while the
 * client-to-process copy runs in the calling coroutine. When that copy ends or throws, the async
 * job is cancelled and awaited. The returned Result comes only from the client-to-process copy.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.util.safeCatching
import java.nio.channels.ReadableByteChannel
import java.nio.channels.SocketChannel
import java.nio.channels.WritableByteChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin

internal class DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1(
  private val clientSocket: SocketChannel,
  private val processInput: ReadableByteChannel,
  private val processOutput: WritableByteChannel,
) : suspend (CoroutineScope) -> Result<Unit> {
  override suspend operator fun invoke(scope: CoroutineScope): Result<Unit> =
    run {
      DockerSocketToTcpForwarder.logger.trace("Accept connection from {}", clientSocket.remoteAddress)
      // Started before the client-to-process copy so both directions run at the same time.
      val processToClientTransferring = scope.async {
        safeCatching(DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForProcessToClientTransferringClosure2x1x1x1x1(processInput, clientSocket))
      }
      try {
        safeCatching(DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1x1(clientSocket, processOutput))
      }
      finally {
        // once the client-to-process direction ends, the opposite direction is stopped too
        DockerSocketToTcpForwarder.logger.trace("Cancelling process to client transferring job")
        // Joining after cancelling means the call returns only once the process-to-client job has
        // completed.
        processToClientTransferring.cancelAndJoin()
        DockerSocketToTcpForwarder.logger.trace("Process to client transferring job is cancelled")
      }
    }
}
