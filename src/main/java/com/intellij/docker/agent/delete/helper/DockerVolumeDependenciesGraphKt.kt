/*
 * Builds a dependency graph linking each given volume to the containers that mount it. Containers
 * are fetched once from the agent, each volume gets a node, and every container whose mounts name
 * that volume becomes its parent through addAndSetParent. Nodes live in one map, so a container
 * mounting several volumes yields a single shared node.
 */
@file:JvmName("DockerVolumeDependenciesGraphKt")

package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
@Throws(ApiTaskException::class)
suspend fun computeVolumeDependenciesGraph(volumes: List<DockerAgentVolume>,
                                           agent: DockerAgent): DockerApplicationDependenciesGraph<DockerAgentVolume> {
  // Kind suffixes keep a volume and a container with equal ids apart, and insertion order becomes
  // the node order.
  val id2Node = LinkedHashMap<String, DockerApplicationDependenciesGraph.Node<*>>()
  val containers = agent.obtainContainers().getOrThrow()
  volumes.forEach { volume ->
    val id = volume.volume.name
    // getOrPut folds duplicate volumes in the input into one node.
    val volumeNode: DockerApplicationDependenciesGraph.Node<*> = id2Node.getOrPut("$id:volume") {
      DockerApplicationDependenciesGraph.Node.Volume(volume)
    }

    for (container in findContainersWithMount(containers, id)) {
      val containerNode: DockerApplicationDependenciesGraph.Node<*> = id2Node.getOrPut("${container.containerId}:container") {
        DockerApplicationDependenciesGraph.Node.Container(container)
      }

      volumeNode.addAndSetParent(containerNode)
    }
  }

  return object : DockerApplicationDependenciesGraph<DockerAgentVolume> {
    override val nodes: List<DockerApplicationDependenciesGraph.Node<*>>
      get() = id2Node.values.toList()
  }
}

private fun findContainersWithMount(containers: Array<DockerAgentContainer>, mountId: String): List<DockerAgentContainer> {
  return containers.filter { container ->
    val mounts = container.container.mounts?.mapTo(LinkedHashSet()) { it.name } ?: emptySet()
    mounts.contains(mountId)
  }
}
