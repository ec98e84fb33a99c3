package com.intellij.docker.runtimes

import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.view.DockerTreeFilter

private fun isDevcontainer(runtime: DockerApplicationRuntime): Boolean {
  // With devcontainer nodes hidden in the tree, no runtime counts as a devcontainer, so none get
  // grouped as one.
  return if (DockerTreeFilter.getInstance().areDevcontainersNodeHidden()) {
    false
  }
  else {
    val agentContainer = runtime.agentContainer
    Devcontainer.asDevcontainer(agentContainer) != null
  }
}
