/*
 * Builds a dependency graph for the given images from the agent's containers and images. Each
 * image node gets the containers that use it and its child images, found by looking up parent ids
 * in reverse, and the walk recurses into each child. One id-keyed map shared by the nested
 * functions makes repeated visits reuse nodes. Intermediate images only link their descendants to
 * the nearest listed ancestor and are left out of the result.
 */
package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph.Node
import com.intellij.docker.agent.util.BidirectionalMap
import org.jetbrains.annotations.ApiStatus

private fun <K, V> Map<K, V>.toBiMap(): BidirectionalMap<K, V> = BidirectionalMap<K, V>().also { it.putAll(this) }

@ApiStatus.Internal
@ApiStatus.Experimental
@Throws(ApiTaskException::class)
suspend fun computeImageDependenciesGraph(images: List<DockerAgentImage>, agent: DockerAgent): DockerApplicationDependenciesGraph<DockerAgentImage> {
  val imageId2Containers = agent.obtainContainers().getOrThrow().groupBy { it.imageId }
  val imageId2Image = agent.obtainImages(null, false).getOrThrow().associateBy { it.imageId }
  val allImageId2Image = agent.obtainImages(null, true).getOrThrow().associateBy { it.imageId }
  // Only images with a non-empty parent id are kept; the two-way map lets children be found from a
  // parent id.
  val imageId2ParentId = allImageId2Image.mapValues { img -> img.value.image.parentId }.filter { p -> p.value.isNotEmpty() }.toBiMap()

  val id2Node = mutableMapOf<String, Node<*>>()

  fun computeParent(image: DockerAgentImage): Node<*> {
    return id2Node[image.imageId].let {
      when {
        it == null -> {
          DockerApplicationDependenciesGraph.Node.Image(image).also { value -> id2Node[value.id] = value }
        }
        // Example: A is listed, B is intermediate with parent A, and C is listed with parent B;
        // visiting B returns A, so C becomes A's child.
        it is DockerApplicationDependenciesGraph.Node.Image && it.isIntermediate -> {
          it.parent!!
        }
        else -> it
      }
    }
  }

  fun buildGraph(application: DockerAgentImage) {
    val parent = computeParent(application)

    imageId2Containers[parent.id]?.forEach { container ->
      parent.addAndSetParent(
        id2Node.getOrPut(container.containerId) { Node.Container(container) }
      )
    }

    imageId2ParentId.getKeysByValue(application.imageId)?.forEach {
      allImageId2Image[it]?.also { image ->
        val child = id2Node.getOrPut(it) { Node.Image(image) } as Node.Image
        // Images missing from the non-intermediate listing are marked intermediate and are never
        // put in a children set.
        when (!imageId2Image.containsKey(it)) {
          true -> child.apply { isIntermediate = true }
          else -> parent.addChildren(child)
        }
        child.parent = parent
        buildGraph(image)
      }
    }
  }

  images.forEach(::buildGraph)

  return object : DockerApplicationDependenciesGraph<DockerAgentImage> {
    // Recomputed on each read.
    override val nodes: List<Node<*>>
      get() = id2Node.values.filter {
        (it as? Node.Image)?.isIntermediate == false || it is Node.Container
      }
  }
}
