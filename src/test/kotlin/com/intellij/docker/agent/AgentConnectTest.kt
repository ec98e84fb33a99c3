/*
 * Connects an agent, pings the engine and reads its API version, then subscribes to engine events
 * and follows one container through create, start and restart. The listener collects events into a
 * list and completes a future on the first restart event. The test awaits that future for up to 15
 * seconds before reading the list, and removes the listener at the end.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.events.DockerEvent
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

class AgentConnectTest {

  @Test
  fun `connect, ping, version and the events stream`() = withAgent { agent ->
    assertTrue(agent.isConnected())
    agent.dockerClient.pingCmd().exec()
    // The agent talks the engine's API version, capped at what docker-java supports.
    val engineApi = agent.dockerClient.versionCmd().exec().apiVersion
    assertTrue(engineApi.isNotEmpty())

    // Events can be delivered on a thread other than the test's, hence a copy-on-write list.
    val events = CopyOnWriteArrayList<DockerEvent>()
    val restarted = CompletableFuture<Unit>()
    val listener = object : DockerEvent.Listener {
      override fun onDockerEvent(event: DockerEvent) {
        events += event
        if (event is DockerEvent.Container.Restart) restarted.complete(Unit)
      }
    }
    agent.attachEventListener(listener)
    val container = agent.deployBusybox(unique("events"))
    container.restartContainer().await()
    withTimeout(15_000) { restarted.await() }
    val id = container.containerId
    // Keeps only container events for this container's id, reduced to class names such as Create
    // or Restart, in arrival order.
    val mine = events.filterIsInstance<DockerEvent.Container>().filter { it.elementId == id }.map { it::class.simpleName }
    assertEquals(listOf("Create", "Start"), mine.take(2))
    assertTrue("Restart" in mine, mine.toString())
    agent.removeEventListener(listener)
  }
}
