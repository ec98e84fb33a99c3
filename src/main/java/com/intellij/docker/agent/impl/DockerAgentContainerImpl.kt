/*
 * Wraps a docker-java Container model as an agent container: its identity properties read straight
 * from that model, and its operations run as tasks through context.promiseApiTask, each returning
 * a CompletableFuture. Lifecycle, update and archive operations hand a task object bound to this
 * container to that call, while log, attach and exec build pipes for streaming output. Captured
 * exec output is gathered by a docker-java callback into byte buffers and a future the task
 * awaits. Content and files reach the container as tar archives sent to the daemon's copy-archive
 * command. The companion's timestamp map is shared state read when a log pipe is built.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.WaitContainerResultCallback
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.pipe.DockerAttachPipe
import com.intellij.docker.agent.pipe.DockerExecPipeImpl
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.copyRegularFileToContainer
import com.intellij.docker.agent.util.createExecCmd
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toContainerCmdConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.file.Path
import java.time.ZonedDateTime
import java.util.concurrent.CompletableFuture

internal class DockerAgentContainerImpl(
  agentContext: DockerAgentContext,
  override val container: Container,
  override val info: DockerAgentContainerInfo?,
) : DockerAgentApplicationBase(agentContext), DockerAgentContainer {

  override val containerId: String
    get() = container.id

  /**
   * The model may carry null names; an empty array is returned instead, so callers never need a
   * null check.
   */
  override val containerNames: Array<String>
    get() = container.names ?: emptyArray()

  /**
   * Null when the model has no names or an empty array.
   */
  override val containerName: String?
    get() = container.names?.firstOrNull()

  override val containerLabels: Map<String, String>
    get() = container.labels ?: emptyMap()

  /**
   * Keyed by the container id rather than a name, so it stays defined when the names array is null
   * or empty.
   */
  override val uniqueName: String
    get() = containerId

  override val presentableName: String
    get() = container.names.joinForPresentableName()

  /**
   * Inspection runs through execOnIO; a NotFoundException from the client propagates to the
   * caller, for example when the container has been removed.
   */
  @Throws(NotFoundException::class)
  override suspend fun callDockerJavaInspection(): Any = client.inspectContainerCmd(containerId).execOnIO()

  /**
   * This and the following lifecycle methods return at once; the docker call itself lives in the
   * task object passed to promiseApiTask, and its outcome arrives through the returned future.
   */
  override fun startContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplStartContainerClosure(this))

  override fun restartContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplRestartContainerClosure(this))

  override fun stopContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplStopContainerClosure(this))

  override fun pauseContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplPauseContainerClosure(this))

  override fun unpauseContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplUnpauseContainerClosure(this))

  override fun killContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplKillContainerClosure(this))

  override fun deleteContainer(): CompletableFuture<Unit> = context.promiseApiTask(DockerAgentContainerImplDeleteContainerClosure(this))

  override fun deleteContainerWithVolumes(): CompletableFuture<Unit> =
    context.promiseApiTask(DockerAgentContainerImplDeleteContainerWithVolumesClosure(this))

  override fun computeProcessesJson(): CompletableFuture<String> = context.promiseApiTask(DockerAgentContainerImplComputeProcessesJsonClosure(this))

  override fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit> =
    context.promiseApiTask(DockerAgentContainerImplUpdateContainerClosure(this, modifyConfig))

  override fun showLog(withTimestamps: Boolean, tail: Int): CompletableFuture<DockerLogPipe> = context.promiseApiTask {
    // Looks up the timestamp recorded for this container in the companion map, null when there is
    // none, so the pipe can report it.
    ContainerLogPipe(client, containerId, withTimestamps, tail, ourContainerLastMessageTimestampMap[containerId])
  }

  override fun attach(): CompletableFuture<DockerTerminalPipe> = context.promiseApiTask {
    DockerAttachPipe(containerId, context).start()
  }

  override fun exec(command: Array<String>, workingDir: String?, user: String?, envVars: List<String>): CompletableFuture<DockerTerminalPipe> =
    context.promiseApiTask {
      // createExecCmd is a blocking client call, so it runs on the IO dispatcher; its result is
      // the exec id the pipe attaches to.
      val execId = withContext(Dispatchers.IO) {
        createExecCmd(withStdIn = true, user = user, command = command, workingDir = workingDir, environment = envVars)
      }
      DockerExecPipeImpl(execId, context, true).start()
    }

  override fun captureExecOutput(command: Array<String>, includeErr: Boolean, user: String?): CompletableFuture<ByteArray> =
    context.promiseApiTask {
      // Stdin is left off because this exec only collects output and feeds nothing in.
      val execId = withContext(Dispatchers.IO) { createExecCmd(withStdIn = false, user = user, command = command) }
      val capturedOut = ByteArrayOutputStream()
      // With includeErr the error output goes into the same buffer as the standard output.
      val capturedErr = if (includeErr) capturedOut else ByteArrayOutputStream()
      // The callback completes this future when the exec stream ends, or completes it
      // exceptionally on error.
      val promise = CompletableFuture<ByteArray?>()
      // withDetach(false) keeps the exec attached, so stdout and stderr frames stream into the
      // callback buffers.
      client.execStartCmd(execId).withDetach(false)
        .exec(DockerAgentContainerImplCaptureExecOutputClosure1x1(capturedOut, capturedErr, promise))
      // await suspends until the callback completes the future; a null result becomes an empty
      // array, so the returned future never holds null.
      promise.await() ?: ByteArray(0)
    }

  override fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream> =
    context.promiseApiTask(DockerAgentContainerImplCopyArchiveFromContainerClosure(this, sourceDirPath))

  @Deprecated("use copyArchiveToContainerAsync instead")
  override fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String) {
    // join blocks the calling thread until the copy finishes; a failure surfaces as a
    // CompletionException wrapping the task's error.
    copyArchiveToContainerAsync(remoteDirPath, localDirPath).join()
  }

  override fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit> =
    context.promiseApiTask(DockerAgentContainerImplCopyArchiveToContainerAsyncClosure(this, localDirPath, remoteDirPath))

  override suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String) {
    // One tar entry named by the whole path, unpacked at the root: missing parent folders are
    // created by the daemon.
    val archive = ByteArrayOutputStream()
    TarArchiveOutputStream(archive).use {
      // POSIX long-file mode lets entry names run past the 100-character limit of a classic tar
      // header, so deep target paths still fit.
      it.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
      // The leading slash is stripped so the entry is relative: "/opt/app/config.json" becomes
      // "opt/app/config.json", and unpacking at "/" rebuilds the original path. The declared size
      // must equal the bytes written, or the archive stream rejects the entry.
      it.putArchiveEntry(TarArchiveEntry(targetPath.trimStart('/')).apply { size = bytes.size.toLong() })
      it.write(bytes)
      it.closeArchiveEntry()
    }
    // The archive is read only after use has closed the tar stream, which writes the closing
    // records that complete the archive.
    copyTarArchiveToContainer(ByteArrayInputStream(archive.toByteArray()), "/")
  }

  override suspend fun copyFileToContainer(file: Path, targetPath: String) {
    copyRegularFileToContainer(file, targetPath)
  }

  override suspend fun copyTarArchiveToContainer(inputStream: InputStream, targetDirectoryPath: String) {
    // The caller's stream is closed once the copy command returns or throws.
    inputStream.use {
      client.copyArchiveToContainerCmd(containerId)
        .withTarInputStream(it)
        .withRemotePath(targetDirectoryPath)
        .execOnIO()
    }
  }

  override fun waitForExit(): CompletableFuture<Int> = context.promiseApiTask {
    withContext(Dispatchers.IO) {
      // awaitStatusCode blocks until the container exits, so the wait runs on the IO dispatcher;
      // the future then yields the exit code.
      client.waitContainerCmd(containerId).exec(WaitContainerResultCallback()).awaitStatusCode()
    }
  }

  companion object {
    /**
     * The last log timestamp of each recently started container, taken before its (re)start, so the
     * log view can tell the output of earlier runs apart.
     */
    internal val ourContainerLastMessageTimestampMap = DockerAgentContainerImplCompanionOurContainerLastMessageTimestampMapClosure()
  }
}

/**
 * Follows the log of a container from the moment a consumer subscribes; closing the pipe stops the
 * stream.
 */
private class ContainerLogPipe(
  private val client: DockerClient,
  private val containerId: String,
  private val withTimestamps: Boolean,
  private val tail: Int,
  private val lastMessageTimestamp: ZonedDateTime?,
) : DockerLogPipe {
  /**
   * Set from the stream callback's thread and read by callers, so it is volatile to make each
   * write visible across threads.
   */
  @Volatile
  private var myClosed = false
  @Volatile
  private var myCallback: AgentResultCallbackTemplate.Adapter<Frame>? = null

  override fun subscribe(consumer: (String) -> Unit) {
    val callback = object : AgentResultCallbackTemplate.Adapter<Frame>() {
      override fun onNext(item: Frame?) {
        // Stdout and stderr frames both reach the consumer, each payload decoded as UTF-8; null
        // frames are skipped.
        item?.let { consumer(String(it.payload, Charsets.UTF_8)) }
      }

      // The stream ending, by completion, error or close, closes the pipe.
      override fun close() {
        myClosed = true
        super.close()
      }
    }
    // Stored before the command runs, so close() can stop the stream as soon as it is open.
    myCallback = callback
    // Follow mode keeps the stream open for new output until the callback closes; tail limits how
    // many earlier lines are sent first.
    client.logContainerCmd(containerId)
      .withStdOut(true)
      .withStdErr(true)
      .withFollowStream(true)
      .withTimestamps(withTimestamps)
      .withTail(tail)
      .exec(callback)
  }

  override fun getLastMessageTimestamp(): ZonedDateTime? = lastMessageTimestamp

  override fun close() {
    // The flag is set first; if subscribe was never called there is no callback, and only the flag
    // changes.
    myClosed = true
    myCallback?.close()
  }

  override fun isClosed(): Boolean = myClosed
}

suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInfo {
  val inspectResponse = inspectContainerCmd(container.id).execOnIO()
  // The non-null assertion throws when the inspect call yields null. Otherwise the response is
  // turned into a create-style config, which is stored together with the raw state and response.
  val inspection = inspectResponse!!.toContainerCmdConfig()
  return DockerAgentContainerInfo(inspection, inspectResponse.state, inspectResponse)
}
