/*
 * Runs network and volume actions through the example host and reads the results back with docker
 * network ls, volume ls and inspect, filtered by this run's prefix. Before all tests, one
 * container is started with a prefixed volume mounted on /data; the network connect test and the
 * volume dashboard test rely on it. Afterwards the container is removed first, then every prefixed
 * network and volume.
 */
package com.intellij.docker.action

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The network and volume jobs of the Services view: create, the dashboards, delete. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NetworkVolumeActionsTest {
  private val prefix = uniquePrefix("n")
  private val container = "$prefix-box"

  private fun networks() = docker("network", "ls", "--format", "{{.Name}}", "--filter", "name=$prefix").lines().filter { it.isNotBlank() }
  private fun volumes() = docker("volume", "ls", "--format", "{{.Name}}", "--filter", "name=$prefix").lines().filter { it.isNotBlank() }
  /**
   * This Go template ranges over the container's network map and prints each network name followed
   * by a space, so contains can test membership.
   */
  private fun networksOf(name: String) = docker("inspect", "-f", "{{range \$k, \$v := .NetworkSettings.Networks}}{{\$k}} {{end}}", name)

  @BeforeAll
  fun createContainer() {
    docker("volume", "create", "$prefix-used")
    // sleep 600 keeps the container running for the whole class, so it can be connected to
    // networks and listed on the volume dashboard.
    docker("run", "-d", "--name", container, "--stop-timeout", "1", "-v", "$prefix-used:/data", "busybox:local", "sleep", "600")
  }

  @AfterAll
  fun removeAll() {
    // The container goes first because the volume it mounts stays in use until it is removed.
    docker("rm", "-f", container)
    networks().forEach { docker("network", "rm", it) }
    volumes().forEach { docker("volume", "rm", "-f", it) }
  }

  @Test
  fun createNetworkWithTheDialogFilled() {
    onLocal("fill", "docker network create", "$prefix-made", "action", "Docker.RemoteServers.CreateNetwork", "local/Networks")
    assertTrue("$prefix-made" in networks())
  }

  @Test
  fun emptyNetworkNameGivesTheCodesMessage() {
    // Nothing is filled, so the name stays empty; --dialogs ok presses OK, and the host prints the
    // refusal text the dialog gives.
    val out = onLocal("--dialogs", "ok", "action", "Docker.RemoteServers.CreateNetwork", "local/Networks")
    assertTrue(out.contains("[dialog] refused: Network name is empty"), out)
  }

  @Test
  fun connectThenDisconnectContainer() {
    val network = "$prefix-link"
    docker("network", "create", network)
    // fill, keyed by the network name, picks the container in the dialog that Add opens on the
    // network's dashboard.
    onLocal("fill", network, container, "click", "local/Networks/$network", "Add")
    assertTrue(networksOf(container).contains(network))
    onLocal("click-item", "local/Networks/$network", container, "Disconnect")
    assertFalse(networksOf(container).contains(network))
  }

  @Test
  fun deleteNetwork() {
    docker("network", "create", "$prefix-gone")
    // --messages yes answers the delete confirmation.
    onLocal("--messages", "yes", "action", "Docker.RemoteServers.DeleteNetwork", "local/Networks/$prefix-gone")
    assertEquals(emptyList<String>(), networks().filter { it.endsWith("-gone") })
  }

  @Test
  fun createVolume() {
    // The dialog field labelled --name takes the new volume's name.
    onLocal("fill", "--name", "$prefix-vol", "action", "Docker.RemoteServers.CreateVolume", "local/Volumes")
    assertTrue("$prefix-vol" in volumes())
  }

  @Test
  fun volumeDashboardListsItsContainers() {
    val out = onLocal("details", "local/Volumes/$prefix-used")
    // The volume dashboard's Containers part must name the container that mounts the volume.
    assertTrue(out.after("Containers").contains(container), out)
  }

  @Test
  fun deleteVolume() {
    docker("volume", "create", "$prefix-del")
    onLocal("action", "Docker.RemoteServers.DeleteVolume", "local/Volumes/$prefix-del")
    assertFalse("$prefix-del" in volumes())
  }
}
