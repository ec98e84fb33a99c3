package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentVolume
import org.jetbrains.annotations.ApiStatus

/**
 * Represents dependencies between docker agent applications.
 */
@ApiStatus.Internal
@ApiStatus.Experimental
interface DockerApplicationDependenciesGraph<A : DockerAgentApplication> {
  val nodes: List<Node<*>>

  sealed class Node<T : DockerAgentApplication>(val value: T) {
    abstract val id: String
    // Throws if the application has no presentable name, so every node must have one.
    val name: String = value.presentableName!!

    /**
     * It is a mutable set.
     */
    private val myChildren: MutableSet<Node<*>> = mutableSetOf()

    /**
     * A read-only copy of [myChildren].
     */
    val children: Set<Node<*>> get() = myChildren.toSet()

    // Set only by the graph builder; a node whose parent stays null counts as a root or
    // standalone.
    internal var parent: Node<*>? = null

    internal fun addAndSetParent(node: Node<*>) {
      addChildren(node)
      node.parent = this
    }

    internal fun addChildren(node: Node<*>) {
      myChildren.add(node)
    }

    // A node with children but no parent is a root; one with neither is standalone and is not
    // walked from the roots.
    fun isRoot(): Boolean = myChildren.isNotEmpty() && parent == null
    fun isLeaf(): Boolean = myChildren.isEmpty() && parent != null
    fun isStandalone(): Boolean = myChildren.isEmpty() && parent == null

    class Image(value: DockerAgentImage) : Node<DockerAgentImage>(value) {
      override val id: String = value.imageId
      internal var isIntermediate: Boolean = false
    }

    class Container(value: DockerAgentContainer) : Node<DockerAgentContainer>(value) {
      override val id: String = value.containerId
      val composeProject: String? = value.containerLabels["com.docker.compose.project"]
      /**
       * Relies on the status text that Docker reports for running containers beginning with "Up".
       */
      fun isRunning() = value.container.status.startsWith("Up")
    }

    class Volume(value: DockerAgentVolume) : Node<DockerAgentVolume>(value) {
      override val id: String = value.volume.name
    }
  }

  class DeleteQueueComputer<A : DockerAgentApplication>(private val graph: DockerApplicationDependenciesGraph<A>,
                                                        private val exclude: List<Node<*>> = emptyList()) {
    /**
     * Insertion-ordered set, so a node reached again keeps its first, shallower position.
     */
    private val myQueue = linkedSetOf<Node<*>>()

    init {
      computeQueueRec(graph.roots)
    }

    /**
     * Reversed, deepest levels come first; for image A with container C, the queue is [C, A].
     * Standalone nodes go last, and excluded nodes are dropped.
     */
    val queue: List<Node<*>>
      get() = (myQueue.reversed() + graph.standaloneNodes)
        .filterNot { exclude.contains(it) }

    /**
     * Collects nodes level by level, starting from the given ones; the queue is later reversed so that children come before their parents.
     */
    private fun computeQueueRec(nodes: Collection<Node<*>>) {
      if (nodes.isNotEmpty()) {
        myQueue.addAll(nodes)
        computeQueueRec(nodes.flatMap(Node<*>::children))
      }
    }
  }
}

/**
 * Nodes with children but no parent, the starting points of the dependency trees.
 */
val DockerApplicationDependenciesGraph<*>.roots: List<DockerApplicationDependenciesGraph.Node<*>>
  get() = nodes.filter { it.isRoot() }

/**
 * Nodes with neither children nor a parent.
 */
val DockerApplicationDependenciesGraph<*>.standaloneNodes: List<DockerApplicationDependenciesGraph.Node<*>>
  get() = nodes.filter { it.isStandalone() }
