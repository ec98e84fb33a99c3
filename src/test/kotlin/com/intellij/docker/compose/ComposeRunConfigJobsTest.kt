/*
 * Uses a compose run configuration to bring up a two-service file with a named volume, then runs
 * the compose actions on the project node in the Services tree. The docker CLI checks what is left
 * running and whether the volume still exists. Every host run adds and connects the local socket
 * and runs the configuration before the given commands. cleanUp runs down with volumes after each
 * test.
 */
package com.intellij.docker.compose

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** A compose run configuration brings a two-service file up; the compose actions then act on its project node. */
class ComposeRunConfigJobsTest {
  /**
   * The directory name j12compose sets the compose project name that appears in node paths,
   * container names and the volume name.
   */
  private val dir: Path = Files.createTempDirectory("j12").resolve("j12compose").also {
    Files.createDirectories(it)
    Files.writeString(it.resolve("docker-compose.yml"), """
      version: "3"
      services:
        alpha:
          image: busybox:local
          command: ["sleep", "300"]
        beta:
          image: busybox:local
          command: ["sleep", "300"]
          volumes:
            - data:/data
      volumes:
        data:
    """.trimIndent())
  }

  private fun docker(vararg args: String): String =
    ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start().let { it.inputStream.bufferedReader().readText().also { _ -> it.waitFor() } }.trim()

  /**
   * Only running containers are listed, since -a is not passed, so stopped ones drop out; the
   * names are sorted for list comparison.
   */
  private fun names() = docker("ps", "--filter", "name=j12compose_", "--format", "{{.Names}}").lines().filter { it.isNotBlank() }.sorted()

  @AfterEach
  fun cleanUp() {
    // --volumes also removes the data volume.
    docker("compose", "--file", "$dir/docker-compose.yml", "--project-name", "j12compose", "down", "--volumes", "--timeout", "0")
  }

  /**
   * removeVolumesOnComposeDown=true is what lets the down action remove the data volume checked at
   * the end.
   */
  private fun host(vararg commands: String): String = runHost(
    "--dialogs", "ok", "add-connection", "local", "unix:///var/run/docker.sock", "connect", "local",
    "run-config", "docker-compose.yml", "server=local", "sourceFilePath=$dir/docker-compose.yml", "removeVolumesOnComposeDown=true",
    *commands, project = dir).text

  @Test
  fun `a compose run configuration brings up both services and the project appears in the tree`() {
    val text = host("tree")
    assertTrue(text.contains("[host] deployed"), text)
    // The tree must show the project node, then each service followed by its container.
    assertTrue(Regex("Docker-compose: j12compose\\s+alpha\\s+j12compose_alpha_1\\s+beta\\s+j12compose_beta_1").containsMatchIn(text), text)
    assertEquals(listOf("j12compose_alpha_1", "j12compose_beta_1"), names())
  }

  @Test
  fun `the compose actions stop, start, restart, scale, delete a service and down with the volumes`() {
    val node = "local/Docker-compose: j12compose"
    // Each action is followed by a sleep so it can finish before the next one starts; the input 2
    // is the scale count, so alpha gets a second container.
    val text = host(
      "action", "Docker.RemoteServers.StopComposeApp", node, "sleep", "13000",
      "action", "Docker.RemoteServers.StartAllComposeApp", node, "sleep", "4000",
      "action", "Docker.RemoteServers.RestartComposeApp", node, "sleep", "13000",
      "input", "2", "action", "Docker.RemoteServers.ScaleComposeService", "$node/alpha", "sleep", "4000",
      "action", "Docker.RemoteServers.DeleteComposeService", "$node/beta", "sleep", "13000", "tree",
      "action", "Docker.RemoteServers.DownComposeApp", node, "sleep", "14000")
    listOf("StopComposeApp", "StartAllComposeApp", "RestartComposeApp", "ScaleComposeService", "DeleteComposeService", "DownComposeApp")
      .forEach { assertTrue(text.contains("Docker.RemoteServers.$it done"), "$it\n$text") }
    // The tree printed after beta's deletion shows alpha with two containers and the default
    // network.
    assertTrue(Regex("alpha\\s+j12compose_alpha_1\\s+j12compose_alpha_2\\s+j12compose_default").containsMatchIn(text), text)
    assertEquals(emptyList<String>(), names())
    // Empty output means the data volume was removed with the project.
    assertEquals("", docker("volume", "ls", "-q", "--filter", "name=j12compose_data"))
  }
}
