/*
 * Checks prune and the Filter menu through the example host. The group prune and the filters run
 * on the shared engine; the whole-connection prune runs on an engine the test starts itself. A
 * prefixed container that is created but never started exists before all tests, so the
 * stopped-containers filter has something to hide. removeAll deletes it and any prefixed network
 * afterwards.
 */
package com.intellij.docker.action

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** Prune on a group and on the whole connection, and the Filter menu's toggles. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PruneAndFilterTest {
  private val prefix = uniquePrefix("p")

  @BeforeAll
  fun createObjects() {
    // The container is created but never started, so hideStoppedContainers expects it to be hidden
    // by the filter.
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
    // --messages yes confirms the prune, and the prompt text shows that it targets networks only.
    val out = onLocal("--messages", "yes", "action", "Docker.RemoteServers.Prune", "local/Networks")
    assertTrue(out.contains("Remove all unused networks?"), out)
    assertEquals("", docker("network", "ls", "-q", "--filter", "name=$prefix-unused"))
  }

  /**
   * Answered Yes, on an engine of the test's own (a second dockerd on a private socket), so the shared engine's objects
   * are safe; in a network namespace of its own, since with --bridge=none dockerd deletes the host's docker0. Podman's
   * API can't stand in: the prune starts with the build cache, and its /build/prune answers 404.
   */
  @Test
  fun pruneWholeConnection() {
    // Where dockerd is not at this path, the test is skipped rather than failed.
    assumeTrue(Files.isExecutable(Path.of("/usr/sbin/dockerd")), "no dockerd to start an engine of the test's own")
    val dir = Files.createTempDirectory("j11t-engine")
    val socket = "unix://$dir/docker.sock"
    // unshare --net gives dockerd a network namespace of its own. The data root, exec root and pid
    // file all live under the temp dir, and the daemon's output goes to a log file there.
    val daemon = ProcessBuilder("unshare", "--net", "/usr/sbin/dockerd", "-H", socket, "--data-root", "$dir/data", "--exec-root", "$dir/exec", "--pidfile", "$dir/pid",
                                "--bridge=none", "--iptables=false", "--ip6tables=false", "--ip-masq=false")
      .redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start()
    // Runs the docker CLI against the test's own engine instead of the shared one.
    fun own(vararg args: String) = docker("-H", socket, *args)
    try {
      // Polls up to 100 times, 200 ms apart (about 20 seconds), until the server reports a version
      // starting with a digit; until then the CLI prints an error. If the engine never answers,
      // the loop simply ends and later steps fail.
      for (i in 1..100) if (own("version", "--format", "{{.Server.Version}}").firstOrNull()?.isDigit() == true) break else Thread.sleep(200)
      // The new engine starts empty, so busybox:local is copied from the shared engine with save
      // piped into load.
      ProcessBuilder("sh", "-c", "docker save busybox:local | docker -H $socket load").start().waitFor(120, TimeUnit.SECONDS)
      own("create", "--name", "$prefix-stopped", "busybox:local", "true")
      // Two commits of the same container give two untagged images. unused gets no container and
      // so is dangling; used backs the running container created next.
      val unused = own("commit", "$prefix-stopped")
      val used = own("commit", "$prefix-stopped")
      own("run", "-d", "--name", "$prefix-run", used, "sleep", "300")
      own("network", "create", "$prefix-net")
      own("volume", "create", "$prefix-vol")
      // This uses runHost directly rather than onLocal because the connection must point at the
      // test's socket instead of the shared engine.
      val out = runHost("--messages", "yes", "add-connection", "own", socket, "connect", "own",
                        "action", "Docker.RemoteServers.Prune", "own").text
      assertTrue(out.contains("Remove all stopped containers, unused networks, dangling images and unused volumes?"), out)
      // After the prune, only the running container remains.
      assertEquals("$prefix-run", own("ps", "-a", "--format", "{{.Names}}"), out)
      val images = own("images", "-aq", "--no-trunc").lines()
      // The dangling unused image is gone and the in-use one stays. The full ids from images
      // --no-trunc have the same form commit printed.
      assertTrue(used in images && unused !in images, "$images\n$out")
      // Both the prefixed network and every volume are gone; the volume was unused because no
      // container mounted it.
      assertEquals("", own("network", "ls", "-q", "--filter", "name=$prefix") + own("volume", "ls", "-q"), out)
    }
    finally {
      own("rm", "-f", "$prefix-run")
      daemon.destroy()
      // The temp dir is deleted only if dockerd has ended within a minute of destroy.
      if (daemon.waitFor(60, TimeUnit.SECONDS)) dir.toFile().deleteRecursively()
    }
  }

  @Test
  fun hideStoppedContainers() {
    // The tree is printed before and after the action, so the text before the on marker and after
    // the done marker show the two states.
    val out = onLocal("tree", "action", "Docker.RemoteServers.FilterStoppedContainers", "local", "tree")
    assertTrue(out.substringBefore("FilterStoppedContainers on").contains("$prefix-stopped"), out)
    assertFalse(out.substringAfter("FilterStoppedContainers done").contains("$prefix-stopped"), out)
  }

  @Test
  fun hideUntaggedImages() {
    // The build has no -t, so the image is untagged and listed by id only.
    val build = ProcessBuilder("docker", "build", "-q", "-").redirectErrorStream(true).start()
    build.outputStream.use { it.write("FROM busybox:local\nLABEL j11t=$prefix\n".toByteArray()) }
    // The quiet build prints sha256:<id>. The first 12 characters after the prefix form the short
    // id that the tree output is searched for.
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
