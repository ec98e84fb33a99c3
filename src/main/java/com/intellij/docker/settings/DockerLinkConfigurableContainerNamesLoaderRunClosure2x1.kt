package com.intellij.docker.settings

import com.intellij.docker.agent.DockerAgentContainer

/**
 * Hands the loaded containers (null when loading failed) to the loader on the UI thread.
 */
internal class DockerLinkConfigurableContainerNamesLoaderRunClosure2x1(
  private val loader: DockerLinkConfigurable.ContainerNamesLoader,
  private val containers: Collection<DockerAgentContainer>?,
) : Runnable {
  override fun run() {
    loader.finished(containers)
  }
}
