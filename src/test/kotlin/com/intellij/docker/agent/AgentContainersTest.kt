/*
 * Exercises a container's lifecycle, listing and inspection, exec, logs and attach through the
 * agent, with each test running inside withAgent. The lifecycle test reloads the container after
 * every awaited step and compares its state; reloading a deleted container gives null. The exec
 * and attach tests write to a pipe's terminal input, read until the expected text appears, and
 * close the pipe in finally.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.DockerAgentContainerState.EXITED
import com.intellij.docker.agent.DockerAgentContainerState.PAUSED
import com.intellij.docker.agent.DockerAgentContainerState.RUNNING
import kotlinx.coroutines.future.await
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class AgentContainersTest {

  @Test
  fun `create, start, stop, restart, pause, unpause and remove a container`() = withAgent { agent ->
    val container = agent.deployBusybox(unique("life"), start = false)
    // The state is read by reloading, so each check sees the engine's state after the awaited
    // step.
    suspend fun state() = agent.reload(container)!!.containerState

    assertEquals(DockerAgentContainerState.CREATED, state())
    container.startContainer().await()
    assertEquals(RUNNING, state())
    container.stopContainer().await()
    assertEquals(EXITED, state())
    container.restartContainer().await()
    assertEquals(RUNNING, state())
    container.pauseContainer().await()
    assertEquals(PAUSED, state())
    container.unpauseContainer().await()
    assertEquals(RUNNING, state())
    container.deleteContainer().await()
    // Once the container is deleted, reload finds nothing and returns null.
    assertNull(agent.reload(container))

    // A container created with --rm is removed when it stops: a restart must not stop it first.
    val removedOnStop = agent.deployBusybox(unique("rm"), runOptions = listOf("--rm"))
    removedOnStop.restartContainer().await()
    // The container is still running after the restart, so it was not stopped and removed on the
    // way.
    assertEquals(RUNNING, agent.reload(removedOnStop)!!.containerState)
  }

  @Test
  fun `list and inspect containers`() = withAgent { agent ->
    val name = unique("list")
    val container = agent.deployBusybox(name)

    // Picks this container out of the full list by its id.
    val listed = agent.obtainContainers().getOrThrow().single { it.containerId == container.containerId }
    assertEquals("/$name", listed.containerName)
    // No command was given to deployBusybox here, and the inspected command is expected to equal
    // SLEEPER.
    assertEquals(SLEEPER.toList(), listed.info!!.inspection.config.cmd!!.toList())
    val json = listed.inspectJson().await()
    assertTrue("\"/$name\"" in json, json)
  }

  @Test
  fun `exec a command in a container and read its output`() = withAgent { agent ->
    val container = agent.deployBusybox(unique("exec"))

    val captured = container.captureExecOutput(arrayOf("sh", "-c", "echo out; echo err >&2"), includeErr = true).await()
    // With includeErr the two streams are merged in no fixed order, so the lines are compared as a
    // set.
    assertEquals(setOf("out", "err"), String(captured).lines().filter { it.isNotEmpty() }.toSet())
    // Without includeErr, only the standard output line remains.
    assertEquals("out\n", String(container.captureExecOutput(arrayOf("sh", "-c", "echo out; echo err >&2"), includeErr = false).await()))

    // An interactive shell with a terminal: what is typed goes in, its output comes out.
    val pipe = container.exec(arrayOf("sh"), envVars = listOf("HOME=/tmp")).await()
    try {
      // \$ leaves $HOME for the shell to expand from the HOME=/tmp passed to exec. The expanded
      // text, hello from /tmp, differs from the typed line, so finding it shows the command ran.
      pipe.terminalInput.write("echo hello from \$HOME\n".toByteArray())
      assertTrue("hello from /tmp" in pipe.readUntil("hello from /tmp"))
    }
    finally {
      pipe.close()
    }
  }

  @Test
  fun `read a container's logs and attach to it`() = withAgent { agent ->
    val container = agent.deployBusybox(unique("logs"), "sh", "-c", "echo first; sleep 2; echo second; sleep 300")

    val lines = CompletableFuture<String>()
    // A StringBuffer is used because the subscribe callback may run on another thread.
    val seen = StringBuffer()
    val log = container.showLog(withTimestamps = false, tail = 100).await()
    // Each chunk is appended, and the future completes once the text holds second, which is
    // printed after the 2-second sleep.
    log.subscribe { seen.append(it); if ("second" in seen) lines.complete(seen.toString()) }
    // Timestamps are off, so the log is exactly the two echoed lines.
    assertEquals("first\nsecond\n", lines.get(20, TimeUnit.SECONDS))
    log.close()
    assertTrue(log.isClosed())

    // -i keeps stdin open so that sh reads what is written through attach.
    val attached = agent.deployBusybox(unique("attach"), "sh", runOptions = listOf("-i"))
    val pipe = attached.attach().await()
    try {
      // The shell computes 1+2, so attached 3 appears only in the output, never in the echoed
      // input line.
      pipe.terminalInput.write("echo attached \$((1+2))\n".toByteArray())
      assertTrue("attached 3" in pipe.readUntil("attached 3"))
    }
    finally {
      pipe.close()
    }
  }
}
