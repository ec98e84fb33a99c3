/*
 * Shows the container's log through a piped logging tab, producing the pipe with runtime.showLog.
 * It keeps the last seen container id so that makeFocusOnPipeChanged can detect that the runtime
 * now refers to a different container.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.settings.DockerConsoleSettings
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import java.util.concurrent.CompletableFuture

internal class DockerContainerLogTab(tabManager: DockerTabManager,
                            runtime: DockerApplicationRuntime,
                            preferredPosition: Int? = null) :
  DockerLoggingHandlerTab.Piped.SelfSufficient<DockerLogPipe>(tabManager,
                                                              runtime,
                                                              DockerBundle.messagePointer("ContainerLogTab.title"),
                                                              false,
                                                              preferredPosition) {

  private var myLastAgentContainerId = runtime.agentContainer.containerId

  private val mySettings = DockerConsoleSettings.getInstance()

  /**
   * False when a deferred runtime's deployment configuration is missing or needs attaching;
   * otherwise true if the container id is unchanged since the last query. A changed id yields
   * false once and is stored, so the next query yields true.
   */
  override val makeFocusOnPipeChanged: Boolean
    get() {
      val deferredRuntime = runtime.deferredRuntime
      if (deferredRuntime != null) {
        val deploymentTask = DockerDeferredRuntime.getDeploymentTask(deferredRuntime)
        val deploymentConfiguration = deploymentTask?.configuration as DockerDeploymentConfiguration?
        if (deploymentConfiguration == null || deploymentConfiguration.isAttachToContainerNeeded) return false
      }

      return (myLastAgentContainerId == runtime.agentContainer.containerId).also {
        if (!it) myLastAgentContainerId = runtime.agentContainer.containerId
      }
    }

  /**
   * Log folding follows the console settings value at the moment the pipe is produced.
   */
  override fun producePipe(): CompletableFuture<DockerLogPipe> = runtime.showLog(mySettings.enableFoldingForLogConsole)
}
