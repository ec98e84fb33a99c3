package com.intellij.docker.action

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Prune on a group and on the whole connection, and the Filter menu's toggles. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PruneAndFilterTest {
  private val prefix = uniquePrefix("p")

  @BeforeAll
  fun createObjects() {
    docker("create", "--name", "$prefix-stopped", "busybox:local", "true")
  }

  @AfterAll
  fun removeAll() {
    docker("rm", "-f", "$prefix-stopped")
    docker("network", "ls", "-q", "--filter", "name=$prefix").lines().filter { it.isNotBlank() }.forEach { docker("network", "rm", it) }
  }

  @Test
  fun pruneNetworksGroup() {
    docker("network", "create", "$prefix-unused")
    val out = onLocal("--messages", "yes", "action", "Docker.RemoteServers.Prune", "local/Networks")
    assertTrue(out.contains("Remove all unused networks?"), out)
    assertEquals("", docker("network", "ls", "-q", "--filter", "name=$prefix-unused"))
  }

  /** Answered No: pruning the whole shared engine would take the other tests' stopped containers and volumes. */
  @Test
  fun pruneWholeConnectionAsksFirst() {
    val out = onLocal("--messages", "no", "action", "Docker.RemoteServers.Prune", "local")
    assertTrue(out.contains("Remove all stopped containers, unused networks, dangling images and unused volumes?"), out)
    assertTrue(docker("ps", "-aq", "--filter", "name=$prefix-stopped").isNotEmpty())
  }

  @Test
  fun hideStoppedContainers() {
    val out = onLocal("tree", "action", "Docker.RemoteServers.FilterStoppedContainers", "local", "tree")
    assertTrue(out.substringBefore("FilterStoppedContainers on").contains("$prefix-stopped"), out)
    assertFalse(out.substringAfter("FilterStoppedContainers done").contains("$prefix-stopped"), out)
  }

  @Test
  fun hideUntaggedImages() {
    val build = ProcessBuilder("docker", "build", "-q", "-").redirectErrorStream(true).start()
    build.outputStream.use { it.write("FROM busybox:local\nLABEL j11t=$prefix\n".toByteArray()) }
    val id = build.inputStream.bufferedReader().readText().trim().removePrefix("sha256:").take(12)
    try {
      val out = onLocal("tree", "action", "Docker.RemoteServers.FilterUntaggedImages", "local", "tree")
      assertTrue(out.substringBefore("FilterUntaggedImages on").contains(id), out)
      assertFalse(out.substringAfter("FilterUntaggedImages done").contains(id), out)
    }
    finally {
      docker("rmi", "-f", id)
    }
  }
}
