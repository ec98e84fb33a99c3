/*
 * Starts an exec instance that already exists, by its ID, and streams its output into the terminal
 * pipe. Stdin and resizing follow the TTY flag.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.ExecStartCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import kotlin.io.use

class DockerExecPipeImpl(private val execID: String, context: DockerAgentContext, private val withTty: Boolean) :
  DockerAsyncCmdAbstractPipe<ExecStartCmd>(context) {
  override fun onTerminalResized(width: Int, height: Int) {
    if (isClosed) return
    // As with attach, resizes after close are skipped, height is passed first, and resize failures
    // are swallowed.
    context.client
      .resizeExecCmd(execID)
      .withSize(height, width)?.use {
        runCatching {
          it.exec()
        }
      }
  }

  /**
   * withDetach(false) keeps the exec attached so that its output reaches the callback; stdin is
   * forwarded only in TTY mode and is null otherwise.
   */
  override fun cmd(): ExecStartCmd =
    context.client
      .execStartCmd(execID)
      .withDetach(false)
      .withStdIn(if (withTty) stdin else null)
      .withTty(withTty)

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = ExecCommandCallback()

  private inner class ExecCommandCallback() : MyDockerResultCallback() {
    // This extends the base close sequence: the println call runs first, then the cursor is hidden
    // and the disconnect notice is printed.
    override fun beforeClose() {
      println()
      super.beforeClose()
    }
  }
}
