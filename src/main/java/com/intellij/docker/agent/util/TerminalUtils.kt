/*
 * Copies the byte array to the target stream in chunks of up to 8 KiB, flushing after each chunk
 * and printing a progress line to the terminal pipe that replaces the previous one.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.progress.ttyClearPreviousLine
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import java.io.ByteArrayInputStream
import java.io.OutputStream

@ApiStatus.Experimental
fun ByteArray.copyWithProgress(
  @Nls prefix: String,
  pipe: DockerTerminalPipe.WithTty,
  target: OutputStream,
): Unit = ByteArrayInputStream(this).use { inputStream ->
  val fileSize = this.size
  val buffer = ByteArray(1024 * 8)
  var bytesRead = 0
  var bytesCopied: Long = 0
  var needClearPrevLine = false
  while (true) {
    bytesRead = inputStream.read(buffer)
    // An empty array reaches end of stream on the first read, so the percentage division below
    // never runs with a size of zero.
    if (bytesRead < 0) break
    target.write(buffer, 0, bytesRead)
    bytesCopied += bytesRead
    target.flush()

    // Skipped before the first progress line, so only earlier progress output is erased.
    if (needClearPrevLine) pipe.asTtySink().ttyClearPreviousLine()

    // Integer percentage, for example 8192 bytes copied of 20000 gives 819200 / 20000 = 40.
    val completed = ((bytesCopied * 100) / fileSize)
    pipe.println("$prefix $completed% (${DockerProgressDetailsFormat.humanSizeBytes(bytesCopied.toDouble())}/${DockerProgressDetailsFormat.humanSizeBytes(fileSize.toDouble())})")
    needClearPrevLine = true
  }
}
