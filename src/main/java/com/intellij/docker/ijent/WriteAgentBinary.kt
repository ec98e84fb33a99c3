/*
 * Writes the agent binary bytes to a stream, showing copy progress on a TTY pipe when one is
 * given.
 */
package com.intellij.docker.ijent

import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.progress.ttyClearPreviousLine
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.copyWithProgress
import com.intellij.docker.i18n.DockerBundle

import java.io.OutputStream

/**
 * Because of use, the stream is closed in both branches, even when writing throws.
 */
internal suspend fun writeAgentBinary(out: OutputStream, pipe: DockerTerminalPipe.WithTty?, bytes: ByteArray) = out.use {
  if (pipe == null) {
    it.write(bytes)
    it.flush()
  }
  else {
    pipe.asTtySink().ttyClearPreviousLine()
    val actionName = TtySink.Colors.BLUE.applyTo(DockerBundle.message("Ijent.copying.remote.agent.binary"))
    bytes.copyWithProgress(actionName, pipe, it)
  }
}
