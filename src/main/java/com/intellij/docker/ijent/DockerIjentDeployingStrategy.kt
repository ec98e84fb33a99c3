/*
 * Deploys an ijent agent into a running Docker container and keeps one API object per container.
 * The strategy reads the container's image to choose a Linux platform. It streams the agent binary
 * into /tmp/ijent through dd running as root, marks the file executable, then starts it with the
 * gRPC argv. The started process is wrapped in a session mediator bound to ijentProcessScope. Each
 * step runs under executeWithTtyInfoIfPossible with its own progress message. The companion keeps
 * a per-connection map from container id to a lazily created API, and replaces an entry once its
 * API has stopped running.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.executeWithTtyInfoIfPossible
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.processTools.getBareExecutionResult
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.ijent.IjentPosixApi
import com.intellij.platform.ijent.getIjentGrpcArgv
import com.intellij.platform.ijent.spi.IjentConnectionStrategy
import com.intellij.platform.ijent.spi.IjentDeployingStrategy
import com.intellij.platform.ijent.spi.IjentSessionMediator
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.text.Charsets

@ApiStatus.Experimental
class DockerIjentDeployingStrategy(
  private val ijentProcessScope: CoroutineScope,
  private val ijentLabel: String,
  internal val container: DockerAgentContainer,
) : IjentDeployingStrategy.Posix {

  override suspend fun getTargetPlatform(): EelPlatform.Linux = executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.computing.target.platform")) {
    // The image is found by matching the container's imageId among the agent's images; if none
    // matches, error throws IllegalStateException.
    val image = container.agent.obtainImages().getOrThrow().find { it.imageId == container.imageId }
                ?: run {
                  val message = "Cannot find container image. Container id: ${container.containerId}, image id: ${container.imageId}"
                  error(message)
                }
    image.getTargetPlatform()
  }

  override suspend fun createProcess(binaryPath: String): IjentSessionMediator {
    return executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.executing.remote.agent.process")) {
      val argv = getIjentGrpcArgv(binaryPath)
      // The process is handed to the mediator right away, so the mediator owns its streams from
      // here on and its lifetime is tied to ijentProcessScope.
      val process = execInContainer(argv)
      IjentSessionMediator.create(ijentProcessScope, process, ijentLabel)
    }
  }

  override suspend fun getConnectionStrategy(): IjentConnectionStrategy = IjentConnectionStrategy.Default

  override suspend fun copyFile(file: Path): String {
    val ijentPath = "/tmp/ijent"
    // The whole binary is read into memory before anything runs in the container.
    val binaryBlob = Files.readAllBytes(file)

    val (processResult, fileCopyingResult) = executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.copying.remote.agent.binary")) {
      val blockSize = "2M" // number of bytes
      val ddCommand = listOf("dd", "of=${ijentPath}", "bs=${blockSize}")
      val process = execInContainer(ddCommand, user = "0" /* root user */)

      val outputStream = process.outputStream
      val pipe = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.let { DockerTerminalPipe.WithTty.asPipe(it) }

      // The write runs on the IO dispatcher and its failure is captured rather than thrown, so
      // dd's exit result is still collected; the exit code is checked before the write failure.
      val result = withContext(Dispatchers.IO) {
        runCatching {
          // closing stdin lets dd finish
          outputStream.use { stream -> stream.write(binaryBlob) }
        }
      }
      // This waits for dd to end, which only happens because the stream above was closed.
      process.getBareExecutionResult() to result
    }

    if (processResult.exitCode != 0) {
      // stderr is decoded as UTF-8 so the exec's own message shows up in the exception.
      throw IOException("Cannot copy ijent binary to container ${container.containerId}. Error: ${String(processResult.stdErr, Charsets.UTF_8)}")
    }

    fileCopyingResult.onFailure { throwable ->
      throw IOException("Cannot copy ijent binary to container ${container.containerId}. Error: ${throwable.localizedMessage}", throwable)
    }

    // chmod also runs as root, matching the owner of the file dd created.
    executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.setting.executable.permissions")) {
      execInContainer(listOf("chmod", "+x", ijentPath), user = "0").getBareExecutionResult()
    }

    return ijentPath
  }

  private suspend fun execInContainer(command: List<String>, user: String? = null): Process {
    return container.agent.cliFacade.docker().execInContainer(container.containerId, command, user = user).process
  }

  override fun close() {
  }

  companion object {
    private val logger = Logger.getInstance(DockerIjentDeployingStrategy::class.java)

    /**
     * One mutex is shared by all instances and connections; it only guards finding or creating the
     * per-connection map, not building the API.
     */
    private val ijentApiMutex: Mutex = Mutex()

    /**
     * A Linux platform is returned as is, a recognized non-Linux platform is rejected, and an
     * os/arch pair that getFor cannot map (null) falls back to X8664Linux with a warning.
     */
    private fun DockerAgentImage.getTargetPlatform(): EelPlatform.Linux {
      val os = this.os.orEmpty()
      val arch = this.arch.orEmpty()
      val platform = EelPlatform.getFor(os, arch)

      return if (platform is EelPlatform.Linux) platform
      else {
        if (platform != null) {
          throw UnsupportedOperationException("Not supported architecture: $platform")
        }

        logger.warn("Cannot find target platform for os: ${this.os}, arch: ${this.arch}. Use ${EelPlatform.X8664Linux}")
        EelPlatform.X8664Linux
      }
    }

    private val ijentResourceKey: Key<ConcurrentHashMap<String, SuspendingLazy<IjentPosixApi>>> = Key<ConcurrentHashMap<String, SuspendingLazy<IjentPosixApi>>>(
      "ijentResourceKey"
    )

    /** Caches one lazily created IjentPosixApi per container id in the connection's cache. */
    suspend fun DockerAgentContainer.getOrCreateIjentApi(connection: RemoteServer<DockerCloudConfiguration>): IjentPosixApi {
      // Holding the mutex makes the read-then-put of the map atomic, so all callers share one map
      // per connection cache.
      val config = ijentApiMutex.withLock {
        val parentDisposable = connection.configuration.cache

        parentDisposable.getUserData(ijentResourceKey) ?: run {
          val newMap = ConcurrentHashMap<String, SuspendingLazy<IjentPosixApi>>()
          parentDisposable.putUserDataIfAbsent(ijentResourceKey, newMap)
        }
      }

      val container = this
      // compute is atomic per key, so concurrent callers for the same container get the same lazy;
      // the slow creation runs later, in getValue, outside the map's lock.
      val apiResourceLazy = config.compute(containerId) { _, value ->
        lazyForContainer(container, value)
      }
      // The lambda never returns null, so this only restates that for the type system.
      check(apiResourceLazy != null)

      return apiResourceLazy.getValue()
    }

    private fun lazyForContainer(
      container: DockerAgentContainer,
      cachedIjentApi: SuspendingLazy<IjentPosixApi>?,
    ): SuspendingLazy<IjentPosixApi> {
      // An absent entry gets a new lazy. An uninitialized one is kept because its creation may
      // still be pending. An initialized one is kept only if its API reports isRunning; if it
      // stopped running or failed to initialize, it is replaced.
      val validCachedValue = cachedIjentApi?.let {
        if (it.isInitialized()) {
          val ijentApi = runCatching { it.getInitialized() }.getOrNull()
          if (ijentApi?.isRunning == true) it else null
        } else it
      }

      // The lazy runs in the agent's scope, so creation is not cancelled when one caller's
      // coroutine is cancelled.
      return validCachedValue ?: container.agent.scope.suspendingLazy { container.createIjentApi() }
    }
  }
}
