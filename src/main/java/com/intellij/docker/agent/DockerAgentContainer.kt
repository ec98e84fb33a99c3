package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.impl.DockerAgentContainerInfo
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import org.jetbrains.annotations.ApiStatus
import java.io.InputStream
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

interface DockerAgentContainer : DockerAgentApplication {
  /**
   * Nullable, so callers must handle a container without info.
   */
  override val info: DockerAgentContainerInfo?

  override val container: Container

  override val containerId: String

  override val containerName: String?

  override val containerLabels: Map<String, String>

  override val containerNames: Array<String>

  /**
   * This is recomputed from the current container snapshot on every read, so it is only as fresh
   * as that snapshot.
   */
  override val containerState: DockerAgentContainerState
    get() = DockerAgentContainerState.forContainer(container)

  /**
   * Throws NullPointerException when the snapshot carries no image name.
   */
  override val imageName: String
    get() = container.image!!

  /**
   * Throws NullPointerException when the snapshot carries no image id.
   */
  override val imageId: String
    get() = container.imageId!!

  fun startContainer(): CompletableFuture<Unit>

  fun restartContainer(): CompletableFuture<Unit>

  fun stopContainer(): CompletableFuture<Unit>

  fun pauseContainer(): CompletableFuture<Unit>

  fun unpauseContainer(): CompletableFuture<Unit>

  fun killContainer(): CompletableFuture<Unit>

  fun deleteContainer(): CompletableFuture<Unit>

  /**
   * tail has no default, so callers must always pass it. Timestamps are on unless disabled.
   */
  fun showLog(withTimestamps: Boolean = true, tail: Int): CompletableFuture<DockerLogPipe>

  fun attach(): CompletableFuture<DockerTerminalPipe>

  /**
   * With the defaults, the command runs with no extra environment variables and no explicit
   * working directory or user.
   */
  fun exec(command: Array<String>, workingDir: String? = null, user: String? = null, envVars: List<String> = emptyList()): CompletableFuture<DockerTerminalPipe>

  /**
   * Runs the [command] in container and returns its output
   */
  fun captureExecOutput(command: Array<String>, includeErr: Boolean, user: String? = null): CompletableFuture<ByteArray>

  fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream>

  /**
   * Tools on host should always use "async" functions.
   *
   * Prefer to use copyTarArchiveToContainer suspendable function
   */
  @Deprecated("use copyArchiveToContainerAsync instead")
  fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String)

  /**
   * Tools on host should always use "async" functions.
   *
   * Prefer to use copyTarArchiveToContainer suspendable function
   */
  @ApiStatus.Obsolete
  fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit>

  /**
   * This function is safe to call from the host
   */
  suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String)

  /**
   * This function is safe to call from the host
   */
  suspend fun copyFileToContainer(file: Path, targetPath: String)

  /**
   * This function is safe to call from the host. The [inputStream] will be closed by this function
   */
  suspend fun copyTarArchiveToContainer(inputStream: InputStream, targetDirectoryPath: String)

  /**
   * The future completes with an Int once the wait ends.
   */
  fun waitForExit(): CompletableFuture<Int>

  fun computeProcessesJson(): CompletableFuture<String>

  fun deleteContainerWithVolumes(): CompletableFuture<Unit>

  /**
   * The callback mutates the given CreateContainerCmd in place. Its return value is ignored.
   */
  fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit>
}
