/*
 * Defines the container-level contract for physical runtimes. The id and image id are read from
 * the agent container, and every lifecycle, log, terminal and exec operation returns a
 * CompletableFuture that the subclass fills.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

/**
 * Represents a physical Docker Container.
 */
abstract class DockerContainerRuntime(context: DockerRuntimeContext, project: Project) :
  DockerPhysicalRuntime<DockerAgentContainer>(context, project) {

  /**
   * This is the full container id; display code shortens it itself.
   */
  override val id: String
    get() = agentApplication.containerId

  val imageId: String
    get() = agentApplication.imageId

  abstract fun startContainer() : CompletableFuture<Unit>
  abstract fun deleteContainer(): CompletableFuture<Unit>
  abstract fun stopContainerAsync(): CompletableFuture<Unit>
  abstract fun restartContainer(): CompletableFuture<Unit>
  abstract fun pauseContainer(): CompletableFuture<Unit>
  abstract fun unpauseContainer(): CompletableFuture<Unit>
  /**
   * Overrides cannot redeclare defaults, so these apply to every implementation: showLog() asks
   * for timestamps with a tail of 5000.
   */
  abstract fun showLog(showTimestamps: Boolean = true, tail: Int = 5000): CompletableFuture<DockerLogPipe>
  abstract fun processesJson(): CompletableFuture<String>
  abstract fun attach(): CompletableFuture<DockerTerminalPipe>
  /**
   * The command is a single string; DockerApplicationRuntime splits it into arguments. Without
   * asRoot, no user is requested.
   */
  abstract fun exec(command: String, asRoot: Boolean = false): CompletableFuture<DockerTerminalPipe>
  abstract fun captureExecOutput(command: Array<String>, includeErr: Boolean): CompletableFuture<ByteArray>
  abstract fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit>
}
