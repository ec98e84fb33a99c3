/*
 * Drives the example host through runHost against the local engine and other endpoints: TCP, SSH,
 * Podman, a context and a missing socket. It checks the printed Services tree and the messages.
 * Fixtures are made with the docker CLI and removed in finally blocks. under reads the tree by
 * indentation, taking the children of a header line and stopping at the first line that is not
 * deeper. The SSH and Podman tests are skipped by assumeTrue when their prerequisites are absent,
 * and the TCP test starts a socat forwarder when port 2375 is closed.
 */
package com.intellij.docker.connection

import com.intellij.docker.runHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** Connections and the Services tree, through the example host against the local engine. */
class ConnectionsTest {
  /**
   * These arguments register the default socket as a connection named "local".
   */
  private val local = arrayOf("add-connection", "local", "unix:///var/run/docker.sock")

  @Test
  fun `default socket connects and the tree shows what docker lists`() {
    val compose = Files.createTempDirectory("j10t").resolve("docker-compose.yml")
    Files.writeString(compose, "version: '3'\nservices:\n  web:\n    image: busybox:local\n    command: sleep 300\n")
    try {
      // The setup makes one of each kind of object the tree shows: a running container, a created
      // but unstarted one, a network, a volume and a compose project.
      docker("run", "-d", "--name", "j10t-run", "busybox:local", "sleep", "300")
      docker("create", "--name", "j10t-stopped", "busybox:local", "true")
      docker("network", "create", "j10t-net")
      docker("volume", "create", "j10t-vol")
      docker("compose", "-f", compose.toString(), "-p", "j10tproj", "up", "-d")
      val out = runHost(*local, "connect", "local", "tree").text
      assertTrue("[host] connected local" in out, out)
      assertTrue(listOf("j10t-run", "j10t-stopped").all { it in under(out, "Containers") }, out)
      assertTrue(hasBusybox(out), out)
      assertTrue(listOf("bridge", "j10t-net").all { it in under(out, "Networks") }, out)
      assertTrue("j10t-vol" in under(out, "Volumes"), out)
      // The compose service web appears under the project node, and its container j10tproj_web_1
      // appears under web.
      assertTrue("web" in under(out, "Docker-compose: j10tproj") && "j10tproj_web_1" in under(out, "web"), out)
    }
    finally {
      // docker ignores exit codes, so removing an object that was never created does not stop the
      // rest of the cleanup.
      docker("compose", "-f", compose.toString(), "-p", "j10tproj", "down")
      docker("rm", "-f", "j10t-run", "j10t-stopped")
      docker("network", "rm", "j10t-net")
      docker("volume", "rm", "j10t-vol")
    }
  }

  @Test
  fun `the stopped-containers filter hides stopped containers only`() {
    try {
      docker("run", "-d", "--name", "j10t-up", "busybox:local", "sleep", "300")
      docker("create", "--name", "j10t-down", "busybox:local", "true")
      val out = runHost(*local, "connect", "local", "action", "Docker.RemoteServers.FilterStoppedContainers", "local", "tree").text
      // Only j10t- names are compared, since the engine may hold other containers.
      assertEquals(listOf("j10t-up"), under(out, "Containers").filter { it.startsWith("j10t-") }, out)
    }
    finally {
      docker("rm", "-f", "j10t-up", "j10t-down")
    }
  }

  @Test
  fun `a container started outside appears through events`() {
    try {
      // The callback gets each output line; when the host echoes "> sleep", the container is
      // started outside the host, and the second tree must show it within the 6 seconds.
      val out = runHost(*local, "connect", "local", "tree", "sleep", "6000", "tree") { line ->
        if (line == "[host] > sleep") docker("run", "-d", "--name", "j10t-event", "busybox:local", "sleep", "300")
      }.text
      val (before, after) = out.split("[host] > sleep")
      assertFalse("j10t-event" in under(before, "Containers"), out)
      assertTrue("j10t-event" in under(after, "Containers"), out)
    }
    finally {
      docker("rm", "-f", "j10t-event")
    }
  }

  @Test
  fun `disconnect empties the node and delete removes it`() {
    val out = runHost(*local, "connect", "local", "disconnect", "local", "tree", "delete", "local", "tree").text
    // The output after "> disconnect" is split at the delete echo.
    val (disconnected, deleted) = out.substringAfter("> disconnect").split("[host] > delete")
    // After disconnect, "local" is still printed at two-space indent, but with no children.
    assertTrue("\n  local\n" in disconnected && under(disconnected, "local").isEmpty(), out)
    assertFalse("\n  local\n" in deleted.substringAfter("> tree"), out)
  }

  @Test
  fun `a connection that cannot reach its socket fails to connect`() {
    val out = runHost("add-connection", "gone", "unix:///tmp/j10t-none.sock", "connect", "gone")
    // A failed connect makes the host exit with code 1.
    assertEquals(1, out.exitCode, out.text)
    assertTrue("Cannot connect to the Docker daemon at unix:///tmp/j10t-none.sock" in out.text, out.text)
  }

  @Test
  fun `import from docker contexts adds the context's connection`() {
    try {
      docker("context", "create", "j10t-ctx", "--docker", "host=tcp://127.0.0.1:2375")
      val out = runHost("--settle", "5000", *local, "action", "Docker.ImportConnectionsFromContexts", "local", "tree").text
      assertTrue("\n  j10t-ctx\n" in out.substringAfter("> tree"), out)
    }
    finally {
      docker("context", "rm", "-f", "j10t-ctx")
    }
  }

  @Test
  fun `the settings page tests the connection`() {
    // The rootless socket is one of the page's choices and does not exist here.
    val out = runHost("--settle", "4000", *local, "add-connection", "rootless", "unix:///run/user/0/docker.sock",
                      "action", "Docker.RemoteServers.EditConnection", "local",
                      "action", "Docker.RemoteServers.EditConnection", "rootless").text
    // The output is split at the two dialog openings, so each connection's test result is checked
    // on its own.
    val (ok, failed) = out.substringAfter("EditConnection on local").split("EditConnection on rootless")
    assertTrue("(field): Connection successful" in ok, out)
    assertTrue("(field): Cannot connect to the Docker daemon at unix:///run/user/0/docker.sock" in failed, out)
  }

  @Test
  fun `a TCP connection connects`() {
    // If port 2375 already accepts connections, it is used directly and nothing is started.
    val forwarder = if (open(2375)) null else startSocat()
    try {
      val out = runHost("add-connection", "tcp", "tcp://127.0.0.1:2375", "connect", "tcp", "tree").text
      assertTrue("[host] connected tcp" in out && hasBusybox(out), out)
    }
    finally {
      forwarder?.destroy()
    }
  }

  @Test
  fun `an SSH connection connects through docker system dial-stdio`() {
    val key = Path.of(System.getProperty("user.home"), ".ssh", "docker-plugin-test")
    // The test is skipped unless the key file exists and port 22 accepts connections.
    assumeTrue(Files.exists(key) && open(22), "no sshd on 127.0.0.1 with ~/.ssh/docker-plugin-test (.ci/sshd-localhost)")
    val user = System.getProperty("user.name")
    val out = runHost("add-connection", "remote", "ssh://$user@127.0.0.1", "key=$key", "connect", "remote", "tree").text
    assertTrue("[host] connected remote" in out && hasBusybox(out), out)
  }

  @Test
  fun `a Podman connection connects to podman's API`() {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/podman")), "podman is not installed")
    // If Podman's socket already accepts, it is used; otherwise a service is started with
    // --time=0, which keeps it from exiting when idle, and the test waits 3 seconds for it.
    val service = if (runCatching { java.nio.channels.SocketChannel.open(java.net.UnixDomainSocketAddress.of("/run/podman/podman.sock")).close() }.isSuccess) null
    else ProcessBuilder("podman", "system", "service", "--time=0", "unix:///run/podman/podman.sock").start().also { Thread.sleep(3000) }
    try {
      val out = runHost("add-connection", "pm", "unix:///run/podman/podman.sock", "configurator=podman", "connect", "pm", "tree").text
      // Podman's own default network, which the Docker engine doesn't have.
      assertTrue("[host] connected pm" in out && "podman" in under(out, "Networks"), out)
    }
    finally {
      service?.destroy()
    }
  }

  /** The names printed one level under the first tree line [header] (trimmed), up to the next line at its level. */
  private fun under(text: String, header: String): List<String> {
    val lines = text.lines()
    // A missing header gives an empty list.
    val start = lines.indexOfFirst { it.trim() == header }.takeIf { it >= 0 } ?: return emptyList()
    val indent = lines[start].indexOfFirst { it != ' ' }
    // For example, with "  Containers" at indent 2, lines at indent 4 are taken, and the first
    // line at indent 2 or less ends the block; a blank line gives -1 and ends it too.
    return lines.drop(start + 1).takeWhile { it.indexOfFirst { c -> c != ' ' } > indent }
      .filter { it.indexOfFirst { c -> c != ' ' } == indent + 2 }.map { it.trim() }
  }

  /**
   * An image line may list several tags separated by ", ", so the match must be exact on
   * busybox:local.
   */
  private fun hasBusybox(out: String) = under(out, "Images").any { "busybox:local" in it.split(", ") }

  private fun docker(vararg args: String): String {
    val process = ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start()
    val text = process.inputStream.bufferedReader().readText()
    // The wait is capped at 120 seconds and the exit code is ignored; only the output is returned.
    process.waitFor(120, TimeUnit.SECONDS)
    return text
  }

  private fun open(port: Int): Boolean = runCatching { java.net.Socket("127.0.0.1", port).close() }.isSuccess

  /** This session's dockerd may predate `.ci/docker-engine`'s tcp listener: forward the port to the socket. */
  private fun startSocat(): Process {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")), "dockerd does not listen on 127.0.0.1:2375 and socat is missing")
    // fork serves each connection in its own child, and reuseaddr allows the port to be bound
    // again quickly.
    val process = ProcessBuilder("socat", "TCP-LISTEN:2375,bind=127.0.0.1,reuseaddr,fork", "UNIX-CONNECT:/var/run/docker.sock").start()
    // Polls up to 50 times at 100 ms, about 5 seconds, and returns the process either way.
    repeat(50) { if (!open(2375)) Thread.sleep(100) }
    return process
  }
}
