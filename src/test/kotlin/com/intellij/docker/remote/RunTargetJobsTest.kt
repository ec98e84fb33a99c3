/*
 * Runs Docker and Docker Compose run targets and the helpers image against the daemon on the local
 * socket by passing command words to runHost, then checks the printed text and the Docker state
 * through the docker CLI. Each test instance makes its own id and a temporary project folder with
 * a Dockerfile, a compose file and src/hello.txt. The id names the built image tag, its label and
 * the compose project, so cleanUp can remove what a test made.
 */
package com.intellij.docker.remote

import com.intellij.docker.remote.run.DockerHelpersImageCreator
import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Docker and Docker Compose run targets, made and run through their registered types, and the legacy helpers image. */
class RunTargetJobsTest {
  /**
   * Base 36 nanoTime keeps ids apart, and JUnit makes a new instance for each test by default, so
   * every test gets its own id, folder and image tag.
   */
  private val id = "j15t" + System.nanoTime().toString(36)
  /**
   * The label j15=id lets the first test prove that the image came from this Dockerfile.
   */
  private val dir: Path = Files.createTempDirectory("j15").resolve(id).also {
    Files.createDirectories(it.resolve("src"))
    Files.writeString(it.resolve("src/hello.txt"), "hi")
    Files.writeString(it.resolve("Dockerfile"), "FROM busybox:local\nLABEL j15=$id\n")
    Files.writeString(it.resolve("docker-compose.yml"), "services:\n  web:\n    image: busybox:local\n")
  }
  /**
   * This is set only when the helpers test added the busybox:latest tag, so cleanUp never removes
   * a tag that was already there.
   */
  private var busyboxLatestTagged = false

  /**
   * Output is read to the end before waitFor, so a full pipe cannot block the process. Stderr is
   * merged in and the exit code is ignored, so failures come back as text and cleanUp can ask to
   * remove things that do not exist.
   */
  private fun docker(vararg args: String): String =
    ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start()
      .let { it.inputStream.bufferedReader().readText().also { _ -> it.waitFor() } }.trim()

  @AfterEach
  fun cleanUp() {
    docker("compose", "--file", "$dir/docker-compose.yml", "--project-name", id, "down", "--timeout", "0")
    docker("rm", "-f", "${HELPERS}_SNAPSHOT")
    docker("rmi", "-f", "$id:1", "$HELPERS:SNAPSHOT")
    if (busyboxLatestTagged) docker("rmi", "busybox:latest")
  }

  /**
   * The connection is always registered first, and the arguments in more continue the same host
   * command line, so they can add further run-target jobs.
   */
  private fun runTarget(type: String, settings: String, commandLine: String, vararg more: String): String =
    runHost("add-connection", "local", "unix:///var/run/docker.sock", "run-target", type, settings, commandLine, *more, project = dir).text

  private val dockerfileTarget get() = "values.buildImageConfig.dockerFile=$dir/Dockerfile values.buildImageConfig.builtImageTag=$id:1"

  @Test
  fun `a Dockerfile target builds its image and runs a process with the project folder uploaded`() {
    val text = runTarget("docker", "$dockerfileTarget upload=$dir:/mnt/project", "sh -c 'echo from $id; ls /mnt/project/src; exit 3'")
    assertTrue(text.contains("[target] Building image from $dir/Dockerfile"), text)
    assertTrue(text.contains("[target] stdout: from $id\n[target] stdout: hello.txt\n[target] exit code 3"), text)
    assertEquals(id, docker("image", "inspect", "--format", "{{index .Config.Labels \"j15\"}}", "$id:1"))
    // "--rm" of the default run options: the process's container is gone.
    assertEquals("", docker("ps", "-aq", "--filter", "ancestor=$id:1"))
  }

  @Test
  fun `a built image is reused unless it is rebuilt every time`() {
    // Three jobs run in one host run: the first builds $id:1, the second finds that tag and reuses
    // it, and the third sets rebuildEveryTime and builds again. That gives 2 builds and 3 exits
    // with code 0 from true.
    val text = runTarget("docker", dockerfileTarget, "true",
                         "run-target", "docker", dockerfileTarget, "true",
                         "run-target", "docker", "$dockerfileTarget values.buildImageConfig.rebuildEveryTime=true", "true")
    assertEquals(2, Regex("Building image").findAll(text).count(), text)
    assertEquals(3, Regex("exit code 0").findAll(text).count(), text)
  }

  @Test
  fun `a pulling target runs the image that is present, and a missing image fails the pull`() {
    // Nothing in this test pushes $id:1 to that registry address, so its pull fails and its echo
    // never runs.
    val text = runTarget("docker", "values.buildNotPull=false values.pullImageConfig.tagToPull=busybox:local", "echo pulled $id",
                         "run-target", "docker", "values.buildNotPull=false values.pullImageConfig.tagToPull=127.0.0.1:5000/$id:1", "echo never")
    assertTrue(text.contains("[target] stdout: pulled $id\n[target] exit code 0"), text)
    assertFalse(text.contains("Pulling image busybox:local"), text)
    assertTrue(text.contains("[target] Pulling image 127.0.0.1:5000/$id:1"), text)
    assertTrue(Regex("run-target failed: .*ExecutionException: .*not found").containsMatchIn(text), text)
    assertFalse(text.contains("never"), text)
  }

  @Test
  fun `a compose target runs a process in its service through compose run`() {
    val text = runTarget("docker-compose", "configurationFiles=$dir/docker-compose.yml serviceName=web projectName=$id upload=$dir:/app",
                         "sh -c 'echo in web; ls /app/src; exit 4'")
    assertTrue(text.contains("[target] prepared DockerComposeEnvironment"), text)
    // Compose names the run container after the project, which is the id here, and the service,
    // with a _run suffix.
    assertTrue(text.contains("Creating ${id}_web_run"), text)
    assertTrue(text.contains("[target] stdout: in web\n[target] stdout: hello.txt"), text)
    assertTrue(text.contains("[target] exit code 4"), text)
    // "run --rm": no run container is left.
    assertEquals("", docker("ps", "-aq", "--filter", "name=${id}_web_run"))
  }

  @Test
  fun `the legacy helpers image is built from the helpers roots and its container created`() {
    // For a missing image, docker image inspect prints [] before its error, and stderr is merged,
    // so the output starts with [] only in that case.
    if (docker("image", "inspect", "busybox:latest").startsWith("[]")) {
      // The helpers Dockerfile says "FROM busybox"; no outside registry can be reached here.
      docker("tag", "busybox:local", "busybox:latest")
      busyboxLatestTagged = true
    }
    val text = runHost("add-connection", "local", "unix:///var/run/docker.sock",
                       "helpers-container", "local", TestHelpersCreator::class.java.name, project = dir).text
    // If the host prints no container line, error(text) fails the test with the whole output.
    val container = Regex("\\[host] helpers container (\\w+)").find(text)?.groupValues?.get(1) ?: error(text)
    assertEquals("/${HELPERS}_SNAPSHOT $HELPERS:SNAPSHOT", docker("inspect", "--format", "{{.Name}} {{.Config.Image}}", container))
    assertEquals("SNAPSHOT /opt/j15helpers",
                 docker("image", "inspect", "--format", "{{index .Config.Labels \"j15.helpers.version\"}} {{.Config.WorkingDir}}", "$HELPERS:SNAPSHOT"))
    // Mounting the helpers container's volumes into a fresh busybox container shows that tool.py
    // from the helpers root is under /opt/j15helpers.
    assertEquals("print('helper')", docker("run", "--rm", "--volumes-from", container, "busybox:local", "cat", "/opt/j15helpers/tool.py"))
  }

  companion object {
    const val HELPERS = "j15-legacy-helpers"
  }
}

/** The helpers creator of an SDK plug-in, as the host's `helpers-container` command uses it. */
class TestHelpersCreator : DockerHelpersImageCreator(RunTargetJobsTest.HELPERS, "j15.helpers.version", "/opt/j15helpers", "J15_HELPERS", "j15helpers") {
  /**
   * Each call makes a new temporary folder holding tool.py, whose text the last test reads back.
   */
  override fun getHelpersRoots(): List<File> =
    listOf(Files.createTempDirectory("j15helpers").toFile().also { File(it, "tool.py").writeText("print('helper')") })
}
