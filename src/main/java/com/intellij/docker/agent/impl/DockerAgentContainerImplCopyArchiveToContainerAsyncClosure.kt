/*
 * Uploads the host resource at localDirPath into the container at remoteDirPath by running the
 * copy command through execOnIO.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplCopyArchiveToContainerAsyncClosure<T>(
  private val container: DockerAgentContainerImpl,
  private val localDirPath: String,
  private val remoteDirPath: String,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    val cmd = container.client
      .copyArchiveToContainerCmd(container.containerId)
      .withHostResource(localDirPath)
      .withRemotePath(remoteDirPath)
    cmd.execOnIO()
    // The copy yields no data, so Unit is returned as T whatever T is.
    @Suppress("UNCHECKED_CAST")
    return Unit as T
  }
}
