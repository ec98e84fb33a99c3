/*
 * Presents a Docker container that has been started and attached through
 * RemoteDockerApplicationRuntime as a RemoteProcess, using the container's stdin, stdout and
 * stderr as the process streams. The factory functions create the runtime, start and attach it,
 * then build the process with the Docker host taken from the account. At construction, a
 * background coroutine waits for the terminal to close. It then reads the container's exit code,
 * may schedule removal, and releases a latch that waitFor, exitValue and isDisconnected depend on.
 * destroy and killProcessTree only launch stop or kill tasks on the agent scope and return at
 * once.
 */
package com.intellij.docker.remote.run.runtime

import com.google.common.net.HostAndPort
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteProcess
import com.intellij.remote.RemoteSdkException
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class DockerExecProcess(
  val applicationRuntime: RemoteDockerApplicationRuntime,
  val dockerHost: String,
  private val myRemoveContainer: Boolean,
) : RemoteProcess() {
  object Factory {
    @JvmStatic
    @Throws(ServerRuntimeException::class, RemoteSdkException::class, IOException::class)
    fun startProcess(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): DockerExecProcess {
      val applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config)
      applicationRuntime.startAndAttach()
      return newProcess(applicationRuntime, false)
    }

    @JvmStatic
    @Throws(ServerRuntimeException::class, RemoteSdkException::class, IOException::class)
    fun startProcessWithRemove(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): DockerExecProcess {
      val applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config)
      return startProcessWithRemove(applicationRuntime)
    }

    @Throws(ServerRuntimeException::class, RemoteSdkException::class)
    fun startProcessWithRemove(applicationRuntime: RemoteDockerApplicationRuntime): DockerExecProcess {
      @Suppress("UnstableApiUsage")
      try {
        applicationRuntime.startAndAttach()
        return newProcess(applicationRuntime, true)
      }
      catch (e: ServerRuntimeException) {
        applicationRuntime.dockerRuntime.agent.scope.launch {
          applicationRuntime.removeContainer()
        }
        throw e
      }
    }

    @JvmStatic
    @Throws(RemoteSdkException::class)
    fun newProcess(applicationRuntime: RemoteDockerApplicationRuntime, removeContainer: Boolean): DockerExecProcess {
      val account = applicationRuntime.dockerRuntime.account
      // getLocalTunnel later pairs this host with container ports.
      val dockerHost = DockerUtil.getDockerHost(account)
      return DockerExecProcess(applicationRuntime, dockerHost, removeContainer)
    }
  }

  private val myOutputStream: OutputStream = applicationRuntime.stdin
  private val myInputStream: InputStream = applicationRuntime.stdout
  private val myErrorStream: InputStream = applicationRuntime.stderr
  /**
   * The count stays at 1 until onTerminalClosed runs; once it reaches 0, the exit code is final.
   */
  private val myCompleted = CountDownLatch(1)
  /**
   * Starts at 0 and stays 0 if retrieving the exit code throws, so waitFor can then report 0.
   */
  private val myExitCode = AtomicInteger()

  init {
    // Completes the process once the attached terminal is closed
    @Suppress("UnstableApiUsage")
    applicationRuntime.dockerRuntime.agent.scope.launch(Dispatchers.IO) {
      try {
        // The finally block releases the latch even when waiting fails or the coroutine is
        // cancelled, so waitFor is not left blocked.
        applicationRuntime.wait4terminal()
      }
      finally {
        onTerminalClosed()
      }
    }
  }

  /**
   * Removal happens only after a non-negative exit code was read. countDown sits in finally so
   * waiters are released even if retrieval throws something other than ServerRuntimeException.
   */
  fun onTerminalClosed() {
    try {
      if (retrieveContainerExitCode()) {
        removeContainerLater()
      }
    }
    finally {
      myCompleted.countDown()
    }
  }

  private fun removeContainerLater() {
    if (myRemoveContainer) {
      applicationRuntime.dockerRuntime.agent.scope.launch {
        applicationRuntime.removeContainer()
      }
    }
  }

  override fun getOutputStream(): OutputStream = myOutputStream

  override fun getInputStream(): InputStream = myInputStream

  override fun getErrorStream(): InputStream = myErrorStream

  override fun waitFor(): Int {
    myCompleted.await()
    return myExitCode.get()
  }

  override fun exitValue(): Int {
    // Matches java.lang.Process: asking for the exit value before completion throws.
    if (myCompleted.count != 0L) {
      throw IllegalThreadStateException()
    }
    return myExitCode.get()
  }

  /**
   * Returns immediately; the stop runs later on the agent scope.
   */
  override fun destroy() = stopContainerLater()

  override fun killProcessTree(): Boolean {
    killContainerLater()
    // Reports true even though the kill runs later and may fail.
    return true
  }

  override fun isDisconnected(): Boolean {
    return myCompleted.count == 0L
  }

  private fun retrieveContainerExitCode(): Boolean {
    try {
      // A negative result means the exit code could not be read. It is still stored, so waitFor
      // returns it, for example -1. A container that is still running is only logged.
      val exitCode = applicationRuntime.executeAgentTask(applicationRuntime.agentContainer.waitForExit())
      myExitCode.set(exitCode)
      if (exitCode < 0) {
        LOG.debug("Failed to retrieve exit code from ${applicationRuntime.containerId}")
      }
      else {
        if (applicationRuntime.inspect().isRunning) {
          LOG.debug("Container ${applicationRuntime.containerId} has unexpected \"running\" state")
        }
      }
      return exitCode >= 0
    }
    catch (e: ServerRuntimeException) {
      LOG.info(e.message)
      return false
    }
  }

  private fun stopContainerLater() {
    @Suppress("UnstableApiUsage")
    applicationRuntime.dockerRuntime.agent.scope.launch {
      try {
        applicationRuntime.executeAgentTask(applicationRuntime.agentContainer.stopContainer())
      }
      catch (e: ServerRuntimeException) {
        LOG.info(e.message)
      }
      finally {
        // Removal sits in finally so it also happens when the stop task fails.
        if (myRemoveContainer) {
          applicationRuntime.removeContainer()
        }
      }
    }
  }

  private fun killContainerLater() {
    @Suppress("UnstableApiUsage")
    applicationRuntime.dockerRuntime.agent.scope.launch {
      try {
        applicationRuntime.executeAgentTask(applicationRuntime.agentContainer.killContainer())
      }
      catch (e: ServerRuntimeException) {
        LOG.info(e.message)
      }
      finally {
        if (myRemoveContainer) {
          applicationRuntime.removeContainer()
        }
      }
    }
  }

  /**
   * No tunnel is opened: a remote port of 8080 maps to dockerHost:8080.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort? = HostAndPort.fromParts(dockerHost, remotePort)

  override fun setWindowSize(columns: Int, rows: Int) {
    applicationRuntime.setWindowSize(columns, rows)
  }

  companion object {
    private val LOG = Logger.getInstance(DockerExecProcess::class.java)
  }
}
