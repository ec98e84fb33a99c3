/*
 * Drives Docker run configurations through the host against the local engine socket, then checks
 * the containers and images that result with the docker CLI. Each test builds its command list
 * with connected, which first adds and connects a connection named local and then appends
 * run-config arguments as key=value settings. The host's text output is checked for its [host]
 * lines. The docker helper merges stderr into stdout, so success and error text land in one
 * trimmed string. Every name starts with P, and cleanUp removes the containers, tags and labelled
 * dangling images once, after all tests have run.
 */
package com.intellij.docker.deployment

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** Docker run configurations made through the plug-in's configuration factories and run as the IDE runs them. */
class DockerRunConfigJobsTest {
  companion object {
    /**
     * Prefix for every container, tag, temp folder and label the tests create, so cleanUp can find
     * them by name.
     */
    private const val P = "j12rc"

    /**
     * Reads all output before waitFor so a full pipe cannot stall the process, and ignores the
     * exit code, so a failure shows up only as text in the result.
     */
    fun docker(vararg args: String): String =
      ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start().let { it.inputStream.bufferedReader().readText().also { _ -> it.waitFor() } }.trim()

    @JvmStatic
    @AfterAll
    fun cleanUp() {
      // rm -f also removes running containers; a name that was never created only yields error
      // text, which is ignored.
      docker("rm", "-f", "$P-c1", "$P-img", "$P-before", "$P-re")
      // Runs after the containers are gone, since docker rmi refuses an image that a container
      // still uses.
      docker("rmi", "$P:one", "$P:build", "$P:re")
      // The redeploy test labels its images P=redeploy; a rebuild leaves the replaced image
      // untagged, so this label is the only way to find it.
      docker("image", "prune", "-f", "--filter", "label=$P=redeploy")
    }
  }

  /**
   * The container sleeps 300 seconds, so it is still running when the test inspects it.
   */
  private fun project(): Path = Files.createTempDirectory(P).also {
    Files.writeString(it.resolve("Dockerfile"), "FROM busybox:local\nCMD [\"sleep\", \"300\"]\n")
  }

  /**
   * Prepends adding the local connection on the default engine socket and connecting to it, so run
   * configurations can name server=local.
   */
  private fun connected(vararg commands: String): String =
    runHost("add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", *commands).text

  @Test
  fun `a Dockerfile run configuration builds the image and runs the container with its options`() {
    val dir = project()
    // All run options go in one runCliOptions string; the inspect below checks that the port, the
    // environment variable and the volume each reached the container.
    val text = connected("run-config", "dockerfile", "server=local", "sourceFilePath=$dir/Dockerfile", "theOnlyImageTag=$P:one",
                         "containerName=$P-c1", "runCliOptions=-p 18121:80 -e J12=yes -v $dir:/data")
    assertTrue(text.contains("[host] deployed $P-c1"), text)
    // The format prints Running, the first env entry, all binds and the host port bound to 80/tcp;
    // with dir at /tmp/j12rc1 it expects "true J12=yes /tmp/j12rc1:/data:rw 18121".
    assertEquals("true J12=yes $dir:/data:rw 18121", docker("inspect", "$P-c1", "--format",
      "{{.State.Running}} {{index .Config.Env 0}} {{range .HostConfig.Binds}}{{.}}{{end}} {{(index (index .HostConfig.PortBindings \"80/tcp\") 0).HostPort}}"))
    // Matching image ids ties the container to the image built as P:one rather than to busybox
    // itself.
    assertEquals(docker("image", "inspect", "$P:one", "--format", "{{.Id}}"), docker("inspect", "$P-c1", "--format", "{{.Image}}"))
  }

  @Test
  fun `a Dockerfile run configuration set to build only builds only`() {
    val dir = project()
    // A container name is given on purpose: with buildOnly=true, no container P-never may appear.
    val text = connected("run-config", "dockerfile", "server=local", "sourceFilePath=$dir/Dockerfile", "theOnlyImageTag=$P:build",
                         "containerName=$P-never", "buildOnly=true")
    // Only "deployed" is matched, without a container name, since no container is made.
    assertTrue(text.contains("[host] deployed"), text)
    assertTrue(docker("images", "-q", "$P:build").isNotEmpty())
    // ps -a also lists stopped containers, so an empty result means none was created at all.
    assertEquals("", docker("ps", "-aq", "--filter", "name=$P-never"))
  }

  @Test
  fun `an image run configuration runs busybox local without pulling`() {
    // With pullImage=NEVER the run relies on busybox:local already being in the engine; command
    // overrides the image default so the container keeps running.
    val text = connected("run-config", "docker-image", "server=local", "theOnlyImageTag=busybox:local", "containerName=$P-img",
                         "pullImage=NEVER", "command=sleep 300")
    assertTrue(text.contains("[host] deployed $P-img"), text)
    assertEquals("true busybox:local", docker("inspect", "$P-img", "--format", "{{.State.Running}} {{.Config.Image}}"))
  }

  @Test
  fun `an image the engine lacks fails with the pull policy never`() {
    // This tag is never built or pushed, so under NEVER the image is missing and the deployment
    // must fail.
    val text = connected("run-config", "docker-image", "server=local", "theOnlyImageTag=$P-absent:none", "containerName=$P-absent",
                         "pullImage=NEVER")
    // Only "deployment" and "failed" are matched, which leaves the exact error wording free.
    assertTrue(text.contains("deployment") && text.contains("failed"), text)
    // The failed deployment must leave no container behind.
    assertEquals("", docker("ps", "-aq", "--filter", "name=$P-absent"))
  }

  @Test
  fun `the before-run task waits until the container is running`() {
    // The trailing before-run runs the configuration as a before-run task, which must end with
    // exit code 0 while the container is running.
    val text = connected("run-config", "docker-image", "server=local", "theOnlyImageTag=busybox:local", "containerName=$P-before",
                         "command=sleep 300", "before-run")
    assertTrue(text.contains("[host] before-run task ended: exit code 0"), text)
    assertEquals("true", docker("inspect", "$P-before", "--format", "{{.State.Running}}"))
  }

  @Test
  fun `redeploy recreates the deployed container and stop deploy interrupts a redeploy in progress`() {
    // Written by hand instead of through project() because this Dockerfile adds a label, a slow
    // RUN step and a command that records each container's id.
    val dir = Files.createTempDirectory(P)
    // Each container the deployment starts writes its id to the project folder; the build takes a while, so a redeploy can be stopped.
    Files.writeString(dir.resolve("Dockerfile"), "FROM busybox:local\nLABEL $P=redeploy\nRUN sleep 5\n" +
                                                 "CMD [\"sh\", \"-c\", \"echo \$HOSTNAME >> /data/ids; sleep 300\"]\n")
    val deployment = "local/$P-re:" // the deployment's own node, "NAME: DOCKERFILE", while it deploys or after it failed
    // Order: redeploy from the container node, wait 12 s for it to finish, redeploy again, stop
    // that second redeploy at once on the deployment node, wait 2 s, then print its details.
    // --no-cache keeps RUN sleep 5 from being cached, so the second build is still running when it
    // is stopped.
    val text = connected("run-config", "dockerfile", "server=local", "sourceFilePath=$dir/Dockerfile", "theOnlyImageTag=$P:re",
                         "containerName=$P-re", "buildCliOptions=--no-cache --network none", "runCliOptions=--network none -v $dir:/data",
                         "action", "Docker.RemoteServers.Redeploy", "local/Containers/$P-re", "sleep", "12000",
                         "action", "Docker.RemoteServers.Redeploy", "local/Containers/$P-re",
                         "action", "Docker.RemoteServers.StopDeploy", deployment, "sleep", "2000", "details", deployment)
    // "Interrupted by user" is read from the details printed for the stopped deployment.
    assertTrue(text.contains("Docker.RemoteServers.StopDeploy done") && text.contains("Interrupted by user"), text)
    val ids = Files.readAllLines(dir.resolve("ids"))
    assertEquals(2, ids.toSet().size, text) // the deployed container and the one the redeploy made; the stopped one made none
    val running = docker("inspect", "$P-re", "--format", "{{.State.Running}} {{.Id}}")
    // A container's HOSTNAME defaults to its short id, a prefix of the full Id, so this check
    // proves that the running P-re is the second container that wrote, ids[1].
    assertTrue(running.startsWith("true ${ids[1]}"), "$running / $ids")
  }

  @Test
  fun `a run configuration on no known connection does not deploy`() {
    // nowhere was never added as a connection, so the host reports the server as unspecified and
    // nothing is deployed.
    val text = connected("run-config", "docker-image", "server=nowhere", "theOnlyImageTag=busybox:local")
    assertTrue(text.contains("Server is not specified: nowhere"), text)
  }
}
