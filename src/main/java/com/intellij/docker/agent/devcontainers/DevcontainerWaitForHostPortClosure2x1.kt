/*
 * Flow body that waits until the devcontainer's backend port is published on the host, then emits
 * that binding exactly once and completes.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.impl.inspectContainer
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.util.getDockerPortBindings

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DevcontainerWaitForHostPortClosure2x1(private val thisWaitForHostPort: Devcontainer, private val backendPort: Int?)
  : suspend (FlowCollector<DockerPortBinding>) -> Unit {
  // polls the container until the backend port is bound to a non-zero host port
  override suspend fun invoke(collector: FlowCollector<DockerPortBinding>) {
    while (true) {
      val containerInfo = thisWaitForHostPort.agent.dockerClient.inspectContainer(thisWaitForHostPort.agentContainer.container)
      val hostPort = containerInfo.getDockerPortBindings()?.find {
        it.containerPort == backendPort
      }
      // A missing binding and host port 0 are treated alike and retried every 200 ms with no
      // limit, so the flow only ends by emitting or being cancelled.
      if (hostPort?.hostPort == null || hostPort.hostPort == 0) {
        delay(200)
        continue
      }
      collector.emit(hostPort)
      break
    }
  }
}
