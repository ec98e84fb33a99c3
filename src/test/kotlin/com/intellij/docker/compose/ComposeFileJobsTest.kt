/*
 * Checks the compose file's services as seen in two places: the compose run configuration editor's
 * choices and check, and the gutter markers before and after a service is started. Each test gets
 * a fresh instance with its own directory and project name. The file is written there, and cleanUp
 * brings the project down after each test. Every host run first adds a connection to the local
 * socket and connects it.
 */
package com.intellij.docker.compose

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** A two-service compose file: its services as the compose config parser reads them, and its gutter markers. */
class ComposeFileJobsTest {
  /**
   * The name is nanoTime in base 36, so each test instance has its own directory and compose
   * project.
   */
  private val name = "j12cf" + System.nanoTime().toString(36)
  /**
   * The directory is named after name; the container name checked at the end, name_alpha_1, comes
   * from this project name.
   */
  private val dir: Path = Files.createTempDirectory("j12cf").resolve(name).also {
    Files.createDirectories(it)
    Files.writeString(it.resolve("docker-compose.yml"), """
      services:
        alpha:
          image: busybox:local
          command: ["sleep", "300"]
        beta:
          image: busybox:local
          command: ["sleep", "300"]
    """.trimIndent())
  }

  /**
   * The output is read to the end before waitFor, and the result is trimmed for exact comparison.
   */
  private fun docker(vararg args: String): String =
    ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start().let { it.inputStream.bufferedReader().readText().also { _ -> it.waitFor() } }.trim()

  @AfterEach
  fun cleanUp() {
    // --timeout 0 stops the containers without waiting for them to exit.
    docker("compose", "--file", "$dir/docker-compose.yml", "--project-name", name, "down", "--timeout", "0")
  }

  /**
   * --settle is passed to the host, 2000 by default and raised where the host needs longer.
   */
  private fun host(vararg commands: String, settle: String = "2000"): String = runHost(
    "--settle", settle, "add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", *commands, project = dir).text

  @Test
  fun `the compose run configuration's editor offers the services the config parser reads from the file`() {
    // gamma is not in the file, so the editor's check must reject it, while the choices list only
    // the file's services.
    val text = host("run-config-editor", "docker-compose.yml", "server=local", "sourceFilePath=$dir/docker-compose.yml", "services=alpha,gamma",
                    settle = "8000")
    assertTrue(text.contains("[editor] choices: alpha | beta"), text)
    assertTrue(text.contains("[editor] check: Service does not exist: gamma"), text)
  }

  @Test
  fun `the service markers show whether a service runs, and a service's marker starts only that service`() {
    val file = "docker-compose.yml"
    val text = host("line-markers", file, "2", "sleep", "3000", "tree", "line-markers", file)
    // Splitting at the second command echo separates the first marker listing from the second.
    val (before, after) = text.substringAfter("[host] > line-markers").split("[host] > line-markers")
    assertTrue(before.contains("[marker] $file:1 RunConfigurations.TestState.Run_run: Run all services"), text)
    assertTrue(before.contains("[marker] $file:2 RunConfigurations.TestState.Run: Start service 'alpha'"), text)
    assertTrue(before.contains("[host] deployed"), text)
    assertTrue(after.contains("[marker] $file:2 Actions.Restart: Restart service 'alpha'"), text)
    assertTrue(after.contains("[marker] $file:5 RunConfigurations.TestState.Run: Start service 'beta'"), text)
    // Only alpha's container exists, so the marker started that service alone.
    assertEquals("${name}_alpha_1", docker("ps", "-a", "--filter", "name=${name}_", "--format", "{{.Names}}"))
  }
}
