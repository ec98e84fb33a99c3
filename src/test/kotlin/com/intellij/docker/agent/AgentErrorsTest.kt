/*
 * Checks how the agent reports engine failures in three cases: actions on a container that was
 * removed, run and build options the engine rejects, and a connection to an engine that is not
 * listening. The first two tests run inside withAgent against the local engine. They look either
 * at the cause inside the ExecutionException that a future's get wraps around the failure, or at
 * the exception a deployment throws. The third test starts ConnectProbe in a separate JVM and
 * compares the last two lines it prints with the expected message.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.clouds.docker.devcontainers.cli.agent.initializeDockerAgent
import java.io.File
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.ServerSocketChannel
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class AgentErrorsTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `a missing container is not found, and actions on it fail with the engine's reason`() = withAgent { agent ->
    assertNull(agent.findContainer("$PREFIX-no-such-container").getOrThrow())
    // The container is deployed and then deleted, so the object still holds an id that the engine
    // no longer knows.
    val container = agent.deployBusybox(unique("gone"))
    container.deleteContainer().await()

    // A failed future's get wraps the failure in ExecutionException. Start passes the engine's
    // NotFoundException through as the cause, while inspect reports an ApiTaskException whose
    // message carries the engine's own text.
    val start = assertThrows<ExecutionException> { container.startContainer().get() }
    assertInstanceOf(NotFoundException::class.java, start.cause)
    val inspect = assertThrows<ExecutionException> { container.inspectJson().get() }
    assertInstanceOf(ApiTaskException::class.java, inspect.cause)
    assertTrue("No such container" in inspect.cause!!.message!!, inspect.cause!!.message)
  }

  @Test
  fun `a bad run or build option fails the deployment before anything is created`() = withAgent { agent ->
    // An unknown option alone is skipped, as the docker CLI's newer options may be; what follows it is not.
    agent.deployBusybox(unique("unknown"), runOptions = listOf("--no-such-option"))
    // The cases are an unknown option followed by a stray value, a memory size that does not
    // parse, and --restart with its value missing.
    for (bad in listOf(listOf("--no-such-option", "value"), listOf("-m", "lots"), listOf("--restart"))) {
      val name = unique("bad")
      val error = runCatching { agent.deployBusybox(name, runOptions = bad) }.exceptionOrNull()
      assertInstanceOf(ApiTaskException::class.java, error, "$bad: $error")
      // A failed deployment must leave nothing behind; findContainer gives null when no container
      // has that name.
      assertNull(agent.findContainer(name).getOrThrow(), bad.toString())
    }

    val dockerfile = File(dir, "Dockerfile").apply { writeText("FROM busybox:local\n") }
    // The tag carries PREFIX, so if the build did produce an image, the cleanup in withAgent
    // removes it.
    val build = DockerDeploymentConfig.FromFile(dockerfile, imageTags = arrayOf(unique("bad") + ":1"), customBuildOptions = arrayOf("--memory", "lots"))
    val error = runCatching { agent.createDeployment(build, DockerAgentIdentityPathMapper).deploy() }.exceptionOrNull()
    assertInstanceOf(ApiTaskException::class.java, error, error.toString())
  }

  @Test
  fun `an engine that is not running gives a message naming it`() {
    // No socket file at all, and a socket file left behind by an engine that stopped.
    val stale = File(dir, "stale.sock").toPath()
    // Binding creates the socket file, and closing the channel leaves that file on disk with
    // nothing accepting on it.
    ServerSocketChannel.open(StandardProtocolFamily.UNIX).use { it.bind(UnixDomainSocketAddress.of(stale)) }
    for (url in listOf("unix:///tmp/$PREFIX-nothing-here.sock", "unix://$stale")) {
      // Connect throws, so "connected" is never printed; the expected text is the catch block's
      // line followed by the final "connected: false".
      assertEquals("ApiTaskException: Cannot connect to the Docker daemon at $url\nconnected: false", connectInOwnJvm(url))
    }
  }

  /**
   * Runs [ConnectProbe] in a JVM of its own: under the test runner's -ea, kotlinx.coroutines wraps an exception that
   * crosses threads in a copy of it, which the agent's error rules (one level of unwrapping) don't expect.
   */
  private fun connectInOwnJvm(url: String): String {
    // The child uses the same java binary and classpath as the test JVM and gets no -ea flag.
    val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
    val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ConnectProbe::class.java.name, url)
      .redirectErrorStream(true).start()
    // Stderr is merged into stdout, and reading to the end returns once the child closes its
    // output; waitFor then caps the wait at 60 seconds and puts the output in the failure message.
    val output = process.inputStream.readAllBytes().toString(Charsets.UTF_8)
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), output)
    // Only the last two non-blank lines are kept, so anything the child logs before them does not
    // affect the comparison.
    return output.lines().filter { it.isNotBlank() }.takeLast(2).joinToString("\n")
  }
}

/** Connects a new agent to the engine at args[0] as devc connects one, and prints how that failed. */
object ConnectProbe {
  @JvmStatic
  fun main(args: Array<String>) = runBlocking {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // This agent is used only for its cliFacade and is disconnected at the end; the one being
    // probed is a separate new instance.
    val connected = initializeDockerAgent(scope)
    val cliFacade = connected.cliFacade
    val agent = DockerAgent.createInstance(scope)
    try {
      agent.connect(DockerAgentConfig.Impl(args[0], null), cliFacade) { DockerAuthProvider.Default(cliFacade, it) }
      println("connected")
    }
    catch (e: Exception) {
      println("${e.javaClass.simpleName}: ${e.message}")
    }
    // Reached whether or not connect threw, so the output always ends with this line.
    println("connected: ${agent.isConnected()}")
    connected.disconnect()
    // Cancelling the scope stops whatever the two agents launched in it.
    scope.cancel()
  }
}
