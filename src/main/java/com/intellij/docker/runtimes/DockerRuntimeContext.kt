package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRuntimesManager
import com.intellij.docker.agent.DockerAgent
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * What the runtimes of one connected server share: the server, its agent and its runtimes manager.
 */
class DockerRuntimeContext private constructor(
  val serverRuntime: DockerServerRuntime,
  val runtimesManager: DockerRuntimesManager,
) {
  val server: RemoteServer<DockerCloudConfiguration>
    get() = serverRuntime.server
  val serverConfiguration: DockerCloudConfiguration
    get() = serverRuntime.configuration
  val agent: DockerAgent
    get() = serverRuntime.agent

  companion object {
    fun createFor(serverRuntime: DockerServerRuntime, runtimesManager: DockerRuntimesManager): DockerRuntimeContext =
      DockerRuntimeContext(serverRuntime, runtimesManager)
  }
}

/**
 * Runs the block in the scope of the server's runtimes manager, so it ends when the server disconnects.
 */
fun DockerRuntimeContext.launch(
  context: CoroutineContext = EmptyCoroutineContext,
  start: CoroutineStart = CoroutineStart.DEFAULT,
  block: suspend CoroutineScope.() -> Unit,
): Job = runtimesManager.launch(context, start, block)
