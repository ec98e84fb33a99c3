/*
 * Starts command lines as local processes and wraps each one in an AsyncCliProcess whose result is
 * produced only when awaited. doExecAsync gives stdout and stderr one daemon reader thread each,
 * plus a waiter thread that reports the exit code only after both readers finish. execAsyncRaw
 * starts the process the same way through start but leaves its streams to the caller.
 */
package com.intellij.clouds.docker.devcontainers.cli.agent

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

/**
 * Runs [exePath] as a plain process of this machine, without a pseudo-terminal. Output reaches the
 * handlers line by line, each line with its line break.
 */
internal class LocalCli(exePath: String, additionalEnvs: Map<String, String>) : Cli.Base(exePath, additionalEnvs), DockerCli {

  override suspend fun <T> doExecAsync(
    args: List<String>,
    envs: Map<String, String>,
    handleError: (String) -> Unit,
    handleOutput: (String) -> Unit,
    handleTerminated: (Int) -> Unit,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (Int) -> T,
  ): AsyncCliProcess<T> {
    // Each stream gets its own thread, so a full pipe on one stream cannot stall the process while
    // the other is being read.
    val process = start(args, envs, workDirectory, inputFile)
    val readers = listOf(readLines(process.inputStream, handleOutput), readLines(process.errorStream, handleError))
    val exitCode = CompletableFuture<Int>()
    thread(isDaemon = true, name = "$exePath waiter") {
      val code = process.waitFor()
      // Joining the readers first means every output line has reached its handler before
      // handleTerminated runs and before await returns.
      readers.forEach { it.join() }
      handleTerminated(code)
      exitCode.complete(code)
    }
    // resultProducer runs in the coroutine that calls await, once the waiter has completed
    // exitCode; each call to await runs it again with the same code.
    return LocalCliProcess(process) { resultProducer(exitCode.await()) }
  }

  override suspend fun <T> execAsyncRaw(
    args: List<String>,
    envs: Map<String, String>,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (Int) -> T,
  ): AsyncCliProcess<T> {
    val process = start(args, envs, workDirectory, inputFile)
    // No readers are started here, so the caller must drain the process streams; waitFor blocks,
    // so it runs on the IO dispatcher.
    return LocalCliProcess(process) { resultProducer(withContext(Dispatchers.IO) { process.waitFor() }) }
  }

  private suspend fun start(args: List<String>, envs: Map<String, String>, workDirectory: String?, inputFile: Path?): Process =
    withContext(Dispatchers.IO) {
      ProcessBuilder(listOf(exePath) + args).apply {
        // envs are added on top of the environment this JVM process passes on, replacing entries
        // with the same name.
        environment().putAll(envs)
        workDirectory?.let { directory(File(it)) }
        inputFile?.let { redirectInput(it.toFile()) }
      }.start()
    }

  /**
   * Splits only on '\n' and keeps it, so "a\r\nb" gives "a\r\n" and then, at end of stream, "b"
   * with no break.
   */
  private fun readLines(stream: InputStream, handler: (String) -> Unit): Thread = thread(isDaemon = true, name = "$exePath output") {
    stream.reader(Charsets.UTF_8).use { reader ->
      val line = StringBuilder()
      val buffer = CharArray(8192)
      while (true) {
        val count = reader.read(buffer)
        if (count < 0) break
        for (i in 0 until count) {
          line.append(buffer[i])
          if (buffer[i] == '\n') {
            handler(line.toString())
            line.clear()
          }
        }
      }
      if (line.isNotEmpty()) handler(line.toString())
    }
  }

  private class LocalCliProcess<T>(override val process: Process, private val result: suspend () -> T) : AsyncCliProcess<T> {
    override val processInput: OutputStream
      get() = process.outputStream

    override suspend fun await(): T = result()

    override fun isTerminated(): Boolean = !process.isAlive

    override fun cancel() {
      process.destroy()
    }
  }
}
