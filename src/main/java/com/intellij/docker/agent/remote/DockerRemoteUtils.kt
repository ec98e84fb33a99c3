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
import java.io.InputStream
import java.util.concurrent.CompletableFuture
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
