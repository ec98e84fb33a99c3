/*
 * Runs writeAgentBinary inside safeCatching and returns the outcome as a Result of Unit;
 * writeAgentBinary closes the stream itself.
 */
package com.intellij.docker.ijent

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.safeCatching

import java.io.OutputStream

private suspend fun writeAgentBinaryResult(out: OutputStream,
                                           pipe: DockerTerminalPipe.WithTty?,
                                           bytes: ByteArray): Result<Unit> =
  safeCatching { writeAgentBinary(out, pipe, bytes) }
