/*
 * Attaches to the running container as a closable, piped logging tab. The base class gets its
 * terminal pipe from producePipe, and this tab does not take focus when that pipe changes.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import java.util.concurrent.CompletableFuture

internal class DockerAttachToContainerTab(
  manager: DockerTabManager,
  runtime: DockerApplicationRuntime,
  preferredPosition: Int
) : DockerLoggingHandlerTab.Piped.SelfSufficient<DockerTerminalPipe>(
  tabManager = manager,
  runtime = runtime,
  title = DockerBundle.messagePointer("AttachedConsoleTab.name"),
  preferredPosition = preferredPosition,
  closeable = true
) {
  /**
   * Each call asks the runtime for a new attach, and the pipe arrives asynchronously through the
   * returned future.
   */
  override fun producePipe(): CompletableFuture<DockerTerminalPipe> {
    return runtime.attach()
  }


  override val makeFocusOnPipeChanged: Boolean
    get() = false
}
