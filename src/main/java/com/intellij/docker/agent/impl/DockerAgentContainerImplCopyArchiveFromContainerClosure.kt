/*
 * Copies an archive out of the container at sourceDirPath by running the client's copy command
 * through execOnIO.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplCopyArchiveFromContainerClosure<T>(
  private val container: DockerAgentContainerImpl,
  private val sourceDirPath: String,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    val cmd = container.client
      .copyArchiveFromContainerCmd(container.containerId, sourceDirPath)
    // T is erased, so a wrong T fails at the caller, not here.
    @Suppress("UNCHECKED_CAST")
    return cmd.execOnIO() as T
  }
}
