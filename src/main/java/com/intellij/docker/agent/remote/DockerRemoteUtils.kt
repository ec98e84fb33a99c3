package com.intellij.docker.agent.remote

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.throwExceptionOnError
import com.intellij.docker.agent.util.createExecCmd
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

/**
 * Starts [command] in the container without a TTY. The output is collected in memory; the streams of the result can be
 * read once the command has ended (reading blocks until then), and its exit code completes the [DockerExecResult.exitCode]
 * future.
 */
fun DockerAgentContainer.execCommand(
  vararg command: String,
  workingDir: String? = null,
  user: String? = null,
  envVars: List<String> = emptyList(),
): DockerExecResult {
  val client = agent.dockerClient
  val execId = createExecCmd(withStdIn = false, user = user, command = arrayOf(*command), workingDir = workingDir, environment = envVars)
  val stdout = ByteArrayOutputStream()
  val stderr = ByteArrayOutputStream()
  val exitCode = CompletableFuture<Int>()
  client.execStartCmd(execId).withDetach(false).withTty(false).exec(object : ResultCallback.Adapter<Frame>() {
    override fun onNext(frame: Frame) {
      (if (frame.streamType == StreamType.STDERR) stderr else stdout).write(frame.payload)
    }

    override fun onError(throwable: Throwable) {
      exitCode.completeExceptionally(throwable)
      super.onError(throwable)
    }

    override fun onComplete() {
      runCatching { client.inspectExecCmd(execId).exec().exitCodeLong?.toInt() ?: -1 }
        .onSuccess { exitCode.complete(it) }
        .onFailure { exitCode.completeExceptionally(it) }
      super.onComplete()
    }
  })
  return DockerExecResult(CollectedOutputStream(exitCode, stdout), CollectedOutputStream(exitCode, stderr), exitCode)
}

/**
 * Starts [command] in the container, with a TTY when [tty]; output chunks go to [onStdout] and [onStderr] (with a TTY all
 * output is stdout) as they arrive. The future completes with the exit code.
 */
fun DockerAgentContainer.execCommand(
  command: Array<String>,
  tty: Boolean,
  user: String?,
  workingDir: String?,
  envVars: List<String>,
  onStdout: Consumer<String>,
  onStderr: Consumer<String>,
): CompletableFuture<Int> {
  val client = agent.dockerClient
  val execId = createExecCmd(withStdIn = tty, user = user, command = command, workingDir = workingDir, environment = envVars)
  val exitCode = CompletableFuture<Int>()
  client.execStartCmd(execId).withDetach(false).withTty(tty).exec(object : ResultCallback.Adapter<Frame>() {
    override fun onNext(frame: Frame) {
      (if (frame.streamType == StreamType.STDERR) onStderr else onStdout).accept(String(frame.payload, Charsets.UTF_8))
    }

    override fun onError(throwable: Throwable) {
      exitCode.completeExceptionally(throwable)
      super.onError(throwable)
    }

    override fun onComplete() {
      runCatching { client.inspectExecCmd(execId).exec().exitCodeLong?.toInt() ?: -1 }
        .onSuccess { exitCode.complete(it) }
        .onFailure { exitCode.completeExceptionally(it) }
      super.onComplete()
    }
  })
  return exitCode
}

fun DockerAgentContainer.execCommand(command: Array<String>, tty: Boolean, onStdout: Consumer<String>, onStderr: Consumer<String>): CompletableFuture<Int> =
  execCommand(command, tty, null, null, emptyList(), onStdout, onStderr)

/**
 * Attaches to the container's main process: what is written to stdin reaches the process, its output is read from stdout
 * and stderr. The close promise completes when the attachment ends, and then both output streams end.
 */
fun DockerAgentContainer.attach(): DockerAttachResult {
  val stdin = PipedOutputStream()
  val stdout = PipedInputStream(64 * 1024)
  val stderr = PipedInputStream(64 * 1024)
  val stdoutSink = PipedOutputStream(stdout)
  val stderrSink = PipedOutputStream(stderr)
  val closePromise = CompletableFuture<Unit>()
  agent.dockerClient.attachContainerCmd(containerId)
    .withFollowStream(true).withStdOut(true).withStdErr(true).withStdIn(PipedInputStream(stdin))
    .exec(object : ResultCallback.Adapter<Frame>() {
      override fun onNext(frame: Frame) {
        val sink = if (frame.streamType == StreamType.STDERR) stderrSink else stdoutSink
        sink.write(frame.payload)
        sink.flush()
      }

      override fun close() {
        super.close()
        stdoutSink.close()
        stderrSink.close()
        closePromise.complete(Unit)
      }
    }).also { attached ->
      // The attachment must stand before the caller starts the container, or the first output is lost.
      while (!attached.awaitStarted(100, TimeUnit.MILLISECONDS)) {
        if (closePromise.isDone) throw IOException("Cannot attach to container $containerId")
      }
    }
  return DockerAttachResult(stdin, stdout, stderr, closePromise)
}

/**
 * Runs [command] as the root user, whatever user the container is configured with.
 */
fun DockerAgentContainer.execCommandAsRoot(vararg command: String): DockerExecResult = execCommand(*command, user = "root")

/**
 * Waits for the command to end and returns its exit code and output lines.
 */
suspend fun DockerExecResult.await(): ProcessResult {
  val code = exitCode.await()
  return withContext(Dispatchers.IO) {
    ProcessResult(code, stdout.bufferedReader().readLines(), stderr.bufferedReader().readLines())
  }
}

/**
 * Like [await], but a non-zero exit code throws with the output in the message.
 */
suspend fun DockerExecResult.awaitAndThrowExceptionOnError(): ProcessResult = await().also { it.throwExceptionOnError() }

/**
 * Reads the output collected in [buffer] once [completion] has finished, successfully or not.
 */
private class CollectedOutputStream(private val completion: CompletableFuture<*>, private val buffer: ByteArrayOutputStream) : InputStream() {
  private val content: InputStream by lazy {
    completion.handle { _, _ -> }.join()
    ByteArrayInputStream(buffer.toByteArray())
  }

  override fun read(): Int = content.read()

  override fun read(b: ByteArray, off: Int, len: Int): Int = content.read(b, off, len)
}
