/*
 * Runs end-to-end checks of devc against a real Docker engine, each inside a Scratch that removes
 * what the test created. Some tests call BuildDevcontainerCommand in process, either through build
 * and its recording logger or with stdout captured. Others start Main as a separate JVM through
 * devc to see exit codes and raw output. Every config written here builds on busybox:local, and
 * most pass --name with the scratch name, so containers can be found and cleaned up by name or
 * label.
 */
package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.output.text.TextOutputStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.readText

/** The jobs of `devc` against the local engine, each through `Main` or `BuildDevcontainerCommand`. */
class DevcJobsTest {

  @Test
  fun `image with postCreateCommand - text ends with the running container, folder mounted, command ran inside`() = Scratch().use { s ->
    s.file(".devcontainer.json", """
      { "name": "${s.name}", "image": "busybox:local", "runArgs": ["--name", "${s.name}"],
        "postCreateCommand": "hostname > ${'$'}{containerWorkspaceFolder}/marker" }""")

    // With the text event logger, the last line printed to stdout is the container id, which the
    // asserts below use.
    val out = captureStdout { BuildDevcontainerCommand(s.dir.toString(), null, TextOutputStrategy.eventLogger).run() }

    assertTrue(out.contains("Creating the container"), out)
    // trimEnd drops the final newline, so last() returns the id line rather than an empty one.
    val id = out.trimEnd().lines().last()
    // a root image needs no image of its own for the user's UID
    assertEquals("busybox:local true", inspect(id, "{{.Config.Image}} {{.State.Running}}"))
    // The expected destination ends in the scratch name, which is both the folder's name and the
    // config's name.
    assertEquals("${s.dir} -> /IdeaProjects/${s.name}",
                 inspect(id, "{{range .Mounts}}{{if eq .Type \"bind\"}}{{.Source}} -> {{.Destination}}{{end}}{{end}}"))
    // written through the mount by the container itself
    assertEquals(id.take(12), s.dir.resolve("marker").readText().trim())
  }

  @Test
  fun `format json prints log, terminal output and success records`() = Scratch().use { s ->
    s.file(".devcontainer.json", """{ "name": "${s.name}", "image": "busybox:local", "runArgs": ["--name", "${s.name}"] }""")

    val r = devc("--format", "json", s.dir.toString())

    assertEquals(0, r.exit, r.err)
    // Each non-blank stdout line must be one JSON object. parseToJsonElement throws on anything
    // else, which fails the test.
    val records = r.out.lines().filter { it.isNotBlank() }.map { Json.parseToJsonElement(it).jsonObject }
    val types = records.map { it.getValue("type").jsonPrimitive.content }
    assertTrue(types.containsAll(listOf("LogRecord", "TerminalOutput")), types.toString())
    // The success record must come last; it carries the container id read next.
    assertEquals("BuildStateSuccess", types.last())
    val id = records.last().getValue("containerId").jsonPrimitive.content
    assertEquals("true", inspect(id, "{{.State.Running}}"))
  }

  @Test
  fun `build dockerfile with one RUN step builds and starts`() = Scratch().use { s ->
    s.file("Dockerfile", "FROM busybox:local\nRUN echo built-by-${s.name} > /built")
    s.file(".devcontainer.json", """{ "name": "${s.name}", "build": { "dockerfile": "Dockerfile" }, "runArgs": ["--name", "${s.name}"] }""")

    // succeeded() throws with the captured terminal output when no container id was reported.
    val id = build(s.dir.toString()).succeeded()

    assertEquals("built-by-${s.name}", docker("exec", id, "cat", "/built"))
  }

  @Test
  fun `an image user other than root gets the local user's UID and GID`() = Scratch().use { s ->
    s.file("Dockerfile", """
      FROM busybox:local
      RUN mkdir -p /home/dev && echo 'dev:x:1234:1234::/home/dev:/bin/sh' >> /etc/passwd && echo 'dev:x:1234:' > /etc/group && chown 1234:1234 /home/dev
      USER dev""")
    s.file(".devcontainer.json", """{ "name": "${s.name}", "build": { "dockerfile": "Dockerfile" }, "runArgs": ["--name", "${s.name}"] }""")

    val id = build(s.dir.toString()).succeeded()

    // The host user's uid:gid, e.g. "1000:1000". It is compared with the process user inside the
    // container and with the owner of /home/dev, both of which the image set to 1234.
    val local = proc(listOf("id", "-u")).out.trim() + ":" + proc(listOf("id", "-g")).out.trim()
    assertEquals("dev", inspect(id, "{{.Config.User}}"))
    assertEquals(local, docker("exec", id, "sh", "-c", "echo $(id -u):$(id -g)"))
    assertEquals(local, docker("exec", id, "stat", "-c", "%u:%g", "/home/dev"))
  }

  @Test
  fun `compose-based config starts its service`() = Scratch().use { s ->
    // docker-compose names the project after the folder of the compose file
    s.networks += "${s.name}_default"
    s.file("compose.yml", """
      version: "3"
      services:
        app:
          image: busybox:local
        other:
          image: busybox:local""")
    s.file(".devcontainer.json", """{ "name": "${s.name}", "dockerComposeFile": "compose.yml", "service": "app" }""")

    val id = build(s.dir.toString()).succeeded()

    assertEquals("app true", inspect(id, "{{index .Config.Labels \"com.docker.compose.service\"}} {{.State.Running}}"))
    // docker ps lists only running containers, so a single id under the project label means the
    // other service was not started.
    assertEquals(id, docker("ps", "-q", "--no-trunc", "--filter", "label=com.docker.compose.project=${s.name}"))
  }

  @Test
  fun `config option points at a file of its own`() = Scratch().use { s ->
    s.file("conf/my.json", """{ "name": "${s.name}", "image": "busybox:local", "runArgs": ["--name", "${s.name}"] }""")

    val id = build(s.dir.toString(), "conf/my.json").succeeded()

    // docker inspect prints container names with a leading slash. This checks that the --name from
    // conf/my.json was applied.
    assertEquals("/${s.name}", inspect(id, "{{.Name}}"))
  }

  @Test
  fun `missing folder or missing config fails naming it`() = Scratch().use { s ->
    val missingDir = s.dir.resolve("nowhere").toString()
    val noDir = build(missingDir)
    assertNull(noDir.containerId)
    // failure!! requires that a failure was reported, and its message must contain the missing
    // folder's path.
    assertTrue(noDir.failure!!.message!!.contains(missingDir), noDir.failure!!.message)

    val noConfig = build(s.dir.toString(), "absent.json")
    assertNull(noConfig.containerId)
    assertTrue(noConfig.failure!!.message!!.contains("absent.json"), noConfig.failure!!.message)
  }

  @Test
  fun `no SOURCE or an unknown format prints the usage to stderr and exits 64`() {
    // Each case runs a fresh JVM through devc, so the checked exit code is that process's own.
    for (args in listOf(arrayOf(), arrayOf("--format", "xml", "."))) {
      val r = devc(*args)
      assertEquals(64, r.exit, r.err)
      assertTrue(r.err.contains("Usage: devc [OPTIONS] SOURCE"), r.err)
      assertEquals("", r.out)
    }
  }
}
