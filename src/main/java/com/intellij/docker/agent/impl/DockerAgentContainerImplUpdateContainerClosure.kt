/*
 * Updates a container by replacing it. The task announces the update, snapshots the old
 * container's networks, inspection data and state, and then force-removes it. It then creates a
 * new container from the same image with the old configuration copied in and the caller's changes
 * applied. Finally it reconnects the snapshotted networks, announces the new container, and starts
 * it only if the old one was running. Every snapshot is taken before removal, since the old
 * container can no longer be queried once it is gone.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentContainerState
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toContainerCmdConfig
import kotlinx.coroutines.future.await

internal class DockerAgentContainerImplUpdateContainerClosure(private val owner: DockerAgentContainerImpl,
                                                              private val modifyConfig: (CreateContainerCmd) -> Unit) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    (owner.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.Updating(owner.containerId))
    val networks = owner.agent.obtainNetworks().getOrThrow().associateBy { it.network.id }
    val netInstances = networks.values.map { it.network }
    // Only networks whose container map holds the old id count, so those are the only ones the new
    // container rejoins.
    val connectedNetworks = netInstances.filter { it.containers?.containsKey(owner.containerId) == true }

    val inspectResponse = owner.client.inspectContainerCmd(owner.containerId).execOnIO()

    val oldContainerId = owner.containerId
    val oldContainer = owner.agent.findContainer(oldContainerId).getOrThrow()?.container ?: owner.container
    // The state is read before removal, because forced removal also stops a running container.
    val oldContainerState = DockerAgentContainerState.forContainer(oldContainer)
    owner.client.removeContainerCmd(oldContainerId).withForce(true).execOnIO()

    val inspection = inspectResponse!!.toContainerCmdConfig()
    val cmd = owner.client.createContainerCmd(owner.imageId)

    val containerName = inspectResponse.name
    if (containerName != null) {
      cmd.withName(containerName)
    }

    // copy the old container's configuration into the new create command
    CreateContainerCmdValueTransfers.CreateContainerCmdTransfer().transferFromTo(inspection, cmd!!)

    modifyConfig(cmd)
    // Exposed ports are normalized after the caller's edits, so port bindings added or removed by
    // modifyConfig are reflected.
    cmd.withAllBoundPortsExposed()
    cmd.withoutUnboundExposedPorts()

    val createResponse = cmd.execOnIO()
    val newContainerId = createResponse.id

    // reconnect the new container to the networks the old one was attached to
    for (network in connectedNetworks) {
      // The new container joins each recorded network with no extra settings, one at a time, each
      // connection awaited before the next.
      networks[network.id]?.connectContainer(newContainerId!!, null)?.await()
    }

    val newContainer = owner.agent.findContainer(newContainerId!!).getOrThrow()
    if (newContainer == null) {
      error("Can't find container with id: $newContainerId")
    }

    (owner.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.Updated(newContainer, oldContainerId))

    // Paused, exited or created containers stay in the created state; only a RUNNING one is
    // restarted.
    if (oldContainerState != DockerAgentContainerState.RUNNING) {
      return
    }

    owner.client.startContainerCmd(newContainerId).execOnIO()
  }
}
