/*
 * Runs each container action through the example host against the local engine, then checks the
 * effect with the docker CLI. Examples are State.Status after a stop or start, or the text the
 * host prints for a details tab. With one test instance, the prefix, image and shared container
 * exist once for the class. createContainer builds the image and starts the container before any
 * test, running returns it to the running state before each test, and removeAll deletes every
 * container and image carrying the prefix. Tests that need extra containers name them with the
 * same prefix so cleanup finds them.
 */
package com.intellij.docker.action

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.File

/** The container jobs of the Services view, by action id (or the details' own buttons) on the container's node. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ContainerActionsTest {
  /**
   * Every engine object the class creates is named from this prefix, and removeAll filters on it.
   */
  private val prefix = uniquePrefix("c")
  private val image = "$prefix-img:1"
  private val name = "$prefix-main"
  /**
   * This is the node's path in the Services view tree: connection local, group Containers, then
   * the container name.
   */
  private val node = "local/Containers/$name"

  /**
   * The shell traps TERM and exits 0. It runs sleep in the background and waits on it, so the trap
   * can fire without waiting for sleep to finish; together with --stop-timeout 1 this makes a stop
   * quick. hello-j11 is the log line logsTabShowsOutput looks for, and FOO=bar is the value the
   * dashboard test changes.
   */
  private fun run(container: String) =
    docker("run", "-d", "--name", container, "--stop-timeout", "1", "-e", "FOO=bar", image, "sh", "-c", "trap 'exit 0' TERM; echo hello-j11; sleep 600 & wait")

  /**
   * Returns the status word from docker inspect, such as running, paused or exited, already
   * trimmed by docker().
   */
  private fun state(container: String) = docker("inspect", "-f", "{{.State.Status}}", container)

  @BeforeAll
  fun createContainer() {
    // The Dockerfile is fed on stdin through the - context, so no files are needed. The label
    // holds the prefix, which makes this image different from any other run's.
    val build = ProcessBuilder("docker", "build", "-q", "-t", image, "-").redirectErrorStream(true).start()
    build.outputStream.use { it.write("FROM busybox:local\nLABEL j11t=$prefix\n".toByteArray()) }
    // Error output is redirected into the same stream, so the failure message is the whole build
    // output.
    check(build.waitFor() == 0) { build.inputStream.bufferedReader().readText() }
    run(name)
  }

  /** Each test starts with the shared container running, whatever the one before left. */
  @BeforeEach
  fun running() {
    // A paused container is unpaused rather than started. Any other state that is not running,
    // such as exited or created, is started.
    when (state(name)) {
      "paused" -> docker("unpause", name)
      "running" -> {}
      else -> docker("start", name)
    }
  }

  @AfterAll
  fun removeAll() {
    // Containers are removed first, then images. distinct is needed because images -q prints one
    // id per tag, and one image can carry several tags.
    docker("ps", "-aq", "--filter", "name=$prefix").lines().filter { it.isNotBlank() }.forEach { docker("rm", "-f", it) }
    docker("images", "-q", "--filter", "reference=$prefix*").lines().filter { it.isNotBlank() }.distinct().forEach { docker("rmi", "-f", it) }
  }

  @Test
  fun stopThenStart() {
    onLocal("action", "Docker.RemoteServers.StopContainer", node)
    assertEquals("exited", state(name))
    onLocal("action", "Docker.RemoteServers.StartContainer", node)
    assertEquals("running", state(name))
  }

  @Test
  fun pauseThenUnpause() {
    onLocal("action", "Docker.RemoteServers.PauseContainer", node)
    assertEquals("paused", state(name))
    onLocal("action", "Docker.RemoteServers.UnpauseContainer", node)
    assertEquals("running", state(name))
  }

  @Test
  fun restart() {
    val started = docker("inspect", "-f", "{{.State.StartedAt}}", name)
    onLocal("action", "Docker.RemoteServers.RestartContainer", node)
    // Comparing StartedAt before and after tells a real restart apart from a container that was
    // simply left running.
    assertNotEquals(started, docker("inspect", "-f", "{{.State.StartedAt}}", name))
    assertEquals("running", state(name))
  }

  @Test
  fun deleteTwoContainersAtOnce() {
    docker("create", "--name", "$prefix-d1", image, "true")
    docker("create", "--name", "$prefix-d2", image, "true")
    // The two node paths joined by | form one selection holding both containers, and the printed
    // confirmation names that count.
    val out = onLocal("delete-nodes", "local/Containers/$prefix-d1|local/Containers/$prefix-d2")
    assertTrue(out.contains("delete 2 selected items"), out)
    // The name filter matches both containers by their shared prefix, so empty output means both
    // are gone.
    assertEquals("", docker("ps", "-aq", "--filter", "name=$prefix-d"))
  }

  @Test
  fun logsTabShowsOutput() {
    assertTrue(onLocal("details", node).after("[tab] Log").contains("hello-j11"))
  }

  @Test
  fun attach() {
    // One host process runs the commands in order: first the action, then details, which prints
    // the node's tabs, including Attached Console.
    val out = onLocal("action", "Docker.RemoteServers.AttachToContainer", node, "details", node)
    assertTrue(out.after("[tab] Attached Console").contains("Connected to the container."), out)
  }

  @Test
  fun execShowsOutput() {
    // choose and input come before the action, so they answer the prompts the action raises: pick
    // Create and Run..., then type the command. printf %s-%s with the words exec and out prints
    // exec-out, which differs from the typed command line, so a match shows the command actually
    // ran.
    val out = onLocal("choose", "Create and Run...", "input", "printf %s-%s exec out",
                      "action", "Docker.RemoteServers.CreateTerminal", node, "details", node)
    assertTrue(out.after("[tab] Exec: printf").contains("exec-out"), out)
  }

  @Test
  fun inspectShowsJson() {
    val out = onLocal("action", "Docker.RemoteServers.InspectContainerOrImage", node, "details", node)
    assertTrue(out.after("[tab] Inspection").contains("\"Name\" : \"/$name\""), out)
  }

  @Test
  fun processes() {
    val out = onLocal("action", "Docker.RemoteServers.ShowContainerProcesses", node, "details", node)
    assertTrue(out.after("[tab] Processes").contains("sleep 600"), out)
  }

  @Test
  fun filesTabListsRootAndDownloadsFile() {
    // Creates a file with known content inside the container, under /tmp and named after the
    // prefix, for the Download step to fetch.
    docker("exec", name, "sh", "-c", "echo $prefix-content > /tmp/$prefix.txt")
    val out = onLocal("action", "Docker.RemoteServers.ShowContainerFiles", node, "details", node,
                      "tree-action", node, "tmp/$prefix.txt", "Download")
    val files = out.after("[tab] Files")
    assertTrue(files.contains("bin") && files.contains("etc"), out)
    // The downloaded file's path is taken from the project-view line the host prints after the
    // download.
    val downloaded = File(out.after("[project view] selected ").lineSequence().first().substringAfter("selected "))
    try {
      assertEquals("$prefix-content\n", downloaded.readText(), out)
    }
    finally {
      // The downloaded copy sits under a directory named after the container. That directory is
      // cut out of the path and deleted whether or not the assertion passed.
      File(downloaded.path.substringBefore("/$name/") + "/$name").deleteRecursively()
    }
  }

  @Test
  fun dashboardChangesEnvironmentVariableAndRecreates() {
    // This uses a separate container because recreating it gives it a new id, which would break
    // the shared one's node for other tests.
    val container = "$prefix-env"
    run(container)
    val id = docker("inspect", "-f", "{{.Id}}", container)
    // fill sets the dialog's Value field to changed; click-item then presses Edit on the FOO row
    // of the container's dashboard, which opens that dialog.
    val out = onLocal("fill", "Value", "changed", "click-item", "local/Containers/$container", "FOO", "Edit")
    assertTrue(out.contains("[dialog]"), out)
    // Changing the environment recreates the container, so its id must differ from the one read
    // before.
    assertNotEquals(id, docker("inspect", "-f", "{{.Id}}", container), out)
    val env = docker("inspect", "-f", "{{.Config.Env}}", container)
    assertTrue(env.contains("FOO=changed") && !env.contains("FOO=bar"), env)
  }

  @Test
  fun commitToImage() {
    // fill, keyed by the container name, supplies the repository:tag the commit dialog asks for;
    // the check then lists that repository's tags.
    onLocal("fill", name, "$prefix-commit:7", "action", "Docker.RemoteServers.CommitContainer", node)
    assertEquals("$prefix-commit:7", docker("images", "--format", "{{.Repository}}:{{.Tag}}", "$prefix-commit"))
  }

  @Test
  fun copyContainerId() {
    val out = onLocal("action", "Docker.RemoteServers.CopyContainerId", node, "clipboard")
    assertTrue(out.contains("[clipboard] " + docker("inspect", "-f", "{{.Id}}", name)), out)
  }

  @Test
  fun selectContainerImage() {
    val out = onLocal("action", "Docker.RemoteServers.SelectContainerImage", node, "selected")
    // The selected node is expected to be the image the shared container was run from.
    assertTrue(out.contains("selected in the Services view: $image"), out)
  }
}
