/*
 * Exposes the Docker daemon, reached through the docker CLI, as a plain TCP endpoint on loopback.
 * An accept loop in a child coroutine scope takes each client and starts a separate "docker system
 * dial-stdio" process through processCreator. It copies bytes both ways until forwarding ends,
 * then kills that process. close() stops accepting and cancels the connection coroutines.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.util.createChannel
import com.intellij.platform.util.coroutines.childScope
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.AsynchronousCloseException
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Starts forwarding from a random TCP port to a Docker socket
 */
class DockerSocketToTcpForwarder(scope: CoroutineScope, private val processCreator: (cmd: List<String>) -> Process): AutoCloseable {
  /**
   * Cancelling this child scope in close() stops the accept loop and every connection coroutine
   * without cancelling the caller's scope.
   */
  private val childScope: CoroutineScope = scope.childScope()
  private val serverSocket: ServerSocketChannel

  private val address: InetSocketAddress

  init {
    val channel = ServerSocketChannel.open()
    channel.socket().reuseAddress = true
    // Port 0 lets the OS pick a free port, and binding to loopback keeps the endpoint local to
    // this machine.
    channel.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
    serverSocket = channel
    address = serverSocket.localAddress as InetSocketAddress
  }

  /**
   * Must stay after the first init block, because initializers run in order and this one reads
   * address.
   */
  val connectionInfo: DockerConnectionInfo = DockerConnectionInfo(
    apiUrl = "tcp://localhost:${address.port}",
    certificatesPath = null,
  )

  init {
    logger.info("Start forwarding. Server socket: address: $address")

    childScope.launch {
      serverSocket.use {
        while (isActive) {
          try {
            val clientSocket = serverSocket.accept()

            val process = processCreator(listOf("docker", "system", "dial-stdio"))
            // Each connection runs in its own coroutine, so the loop can accept the next client at
            // once.
            launch {
              clientSocket.use {
                val clientSocket = it
                try {
                  startBidirectionalForwardingFor(process, clientSocket)
                }
                finally {
                  // Kills the dial-stdio process whether forwarding ended normally, failed or was
                  // cancelled.
                  process.destroyForcibly()
                }
              }
            }
          }
          catch (e: AsynchronousCloseException) {
            // OK
          }
        }
      }
    }
  }

  override fun close() {
    logger.info("Close forwarder")
    serverSocket.close()
    childScope.cancel()
  }

  companion object {
    internal val logger: Logger = LoggerFactory.getLogger(DockerSocketToTcpForwarder::class.java)

    private suspend fun startBidirectionalForwardingFor(
      process: Process,
      clientSocket: SocketChannel,
    ) {
      // The process's inputStream is its stdout, which flows back to the client; flushing on write
      // sends client bytes to its stdin without delay.
      process.inputStream.createChannel().use { processInput ->
        process.outputStream.createChannel(flushOnWrite = true).use { processOutput ->
          coroutineScope(DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1(clientSocket, processInput, processOutput))
        }
      }
    }
  }
}
