/*
 * Creates, uses and removes networks and volumes, and prunes stopped containers selected by label.
 * Network creation and pruning go straight through the agent's docker-java client, and the rest
 * goes through the agent's own wrappers. After each change, reload fetches the container again, so
 * the assertions see the engine's current state.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.PruneType
import com.intellij.docker.agent.util.createVolume
import com.intellij.docker.agent.util.findVolumeByName
import kotlinx.coroutines.future.await
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AgentNetworksVolumesTest {

  @Test
  fun `networks - create one, connect a container, disconnect it, remove the network`() = withAgent { agent ->
    val name = unique("net")
    // The network is made outside the agent's wrappers, so findNetwork has to pick it up by id.
    val id = agent.dockerClient.createNetworkCmd().withName(name).exec().id
    val network = agent.findNetwork(id).getOrThrow()!!
    assertEquals(name, agent.obtainNetworks().getOrThrow().single { it.network.id == id }.presentableName)
    val container = agent.deployBusybox(unique("on-net"))

    network.connectContainer(container.containerId, null).await()
    assertTrue(container.containerId in network.inspectJson().await())
    // The container's network settings are keyed by network name.
    assertTrue(name in agent.reload(container)!!.info!!.inspection.networkSettings.networks.keys)

    network.disconnectContainer(container.containerId).await()
    assertTrue(name !in agent.reload(container)!!.info!!.inspection.networkSettings.networks.keys)
    network.deleteNetwork().await()
    assertNull(agent.findNetwork(id).getOrThrow())
  }

  @Test
  fun `volumes - create and remove one`() = withAgent { agent ->
    val name = unique("vol")
    val volume = agent.createVolume(name)
    assertEquals(name, volume.presentableName)
    assertTrue("\"$name\"" in volume.inspectJson().await())

    volume.deleteVolume().await()
    // After deletion, a lookup by name gives null.
    assertNull(agent.findVolumeByName(name))
    val other = agent.createVolume(unique("vol"))
    // This second volume is removed by name through the agent instead of through the volume
    // object.
    agent.removeVolume(other.volume.name).await()
    assertNull(agent.findVolumeByName(other.volume.name))
  }

  @Test
  fun `prune stopped containers`() = withAgent { agent ->
    val label = "$PREFIX-prune=yes"
    // The command "true" exits at once; waiting for the exit makes sure the container is stopped
    // before the prune.
    val stopped = agent.deployBusybox(unique("pruned"), "true", runOptions = listOf("--label", label))
    stopped.waitForExit().await()
    val running = agent.deployBusybox(unique("kept"), runOptions = listOf("--label", label))

    // The label filter limits the prune to this test's containers, so other stopped containers on
    // the engine are left alone.
    val pruned = agent.dockerClient.pruneCmd(PruneType.CONTAINERS).withLabelFilter(label).exec()
    assertTrue(pruned.spaceReclaimed != null)
    // The stopped container is gone, so reload gives null, while the running one with the same
    // label is kept.
    assertNull(agent.reload(stopped))
    assertEquals(DockerAgentContainerState.RUNNING, agent.reload(running)!!.containerState)
  }
}
