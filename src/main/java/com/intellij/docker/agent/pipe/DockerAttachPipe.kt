/*
 * Attaches a terminal pipe to the main process of an existing container, following its stdout and
 * stderr and forwarding the pipe's stdin. Terminal resizes are passed on as container resize
 * requests. A "connected" message is printed when the stream starts.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AttachContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import kotlin.io.use

/**
 * Connect on existed container leads into its main process
 */
class DockerAttachPipe(
  private val myContainerId: String,
  context: DockerAgentContext
) : DockerAsyncCmdAbstractPipe<AttachContainerCmd>(context) {

  override fun onTerminalResized(width: Int, height: Int) {
    // Resizes are ignored once the pipe is closed.
    if (isClosed) return
    context.client
      .resizeContainerCmd(myContainerId)
      .withSize(height, width)?.use {
        runCatching {
          it.exec()
        }
      }
  }

  override fun cmd(): AttachContainerCmd {
    // withFollowStream keeps the attach stream open for as long as the container produces output,
    // instead of returning only the output logged so far.
    return context.client
      .attachContainerCmd(myContainerId)
      .withFollowStream(true)
      .withStdErr(true)
      .withStdOut(true)
      .withStdIn(stdin)
  }

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = AttachCommandCallback()

  private inner class AttachCommandCallback() : MyDockerResultCallback() {
    override fun beforeStart() {
      printInfo(DockerAgentBundle.message("DockerAttachPipe.connected"))
    }
  }
}
