/*
 * Computes the install order of a feature set from each feature's installsAfter and dependsOn
 * references. order() records every feature and dependency by its dependency id in idToFeature,
 * adds an edge from each feature to each thing it needs, and topologically sorts the graph so that
 * dependencies come first. The sorted ids are then reduced to required features, and ids from the
 * override list are moved to the front. Features of the set that did not make it into that list
 * are placed ahead of it. A dependency cycle surfaces as CycleDetectionException from the sort.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature.FeatureConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet

class DevcontainerFeatureOrderResolver(
  private val featureSet: DevcontainerFeatureSet,
  private val overrideFeatureInstallOrder: List<String>) {

  /**
   * Filled by order() and read by resolveDependencies, keyed by the dependency ids of both set
   * features and referenced dependencies.
   */
  private val idToFeature: MutableMap<String, DevcontainerFeature> = mutableMapOf()

  fun order(): List<DevcontainerFeature> {
    val graph = Graph()

    featureSet.features.forEach {
      val sourceId = it.ref.dependencyId
      // A set feature always replaces any placeholder created earlier when another feature
      // referenced it.
      idToFeature[sourceId] = it

      getAllDependencies(it.config).forEach { feature ->
        val targetId = feature.dependencyId
        if (!idToFeature.containsKey(targetId)) {
          // A referenced dependency that is not yet known gets a placeholder. Its isRequired is
          // true only when the reference came from dependsOn, so a target reached only through
          // installsAfter is later dropped by resolveDependencies.
          idToFeature[targetId] = DevcontainerFeature(feature, FeatureConfig(id = feature.id, isRequired = it.config.dependsOn?.containsKey(feature) ?: false))
        }
        graph.addEdge(sourceId, targetId)
      }
    }
    // The sort lists a feature before its targets, and reversing puts dependencies first. For
    // example, if A dependsOn B, the edge is A->B, the sort yields [A, B], and the reversed list
    // [B, A] installs B before A.
    return mergeWithStandalone(prioritizeOverriden(this.resolveDependencies(
      graph.topologicalSortWithCycleDetection().reversed()
    )))
  }

  private fun getAllDependencies(config: FeatureConfig): List<DevcontainerResource.Ref> {
    val list = mutableListOf<DevcontainerResource.Ref>()
    config.installsAfter?.let {
      list.addAll(it)
    }
    config.dependsOn?.let {
      list.addAll(it.keys)
    }
    return list
  }

  // standalone features go first, followed by the dependency-ordered ones
  private fun mergeWithStandalone(features: List<DevcontainerFeature>): List<DevcontainerFeature> {
    val result = mutableListOf<DevcontainerFeature>()
    // Features without edges never enter the graph, and set features whose isRequired is false are
    // removed by resolveDependencies. Both kinds land here, in set order, ahead of the ordered
    // list.
    result.addAll(featureSet.features.filter { !features.contains(it) })
    result.addAll(features)
    return result
  }

  private fun prioritizeOverriden(list: List<DevcontainerFeature>): List<DevcontainerFeature> {
    if (overrideFeatureInstallOrder.isEmpty()) {
      return list
    }

    val overrideList = overrideFeatureInstallOrder.map { id ->
      DevcontainerResource.Ref(id).dependencyId
    }
    val result = mutableListOf<DevcontainerFeature>()
    // Override ids are normalized the same way as feature refs. Ids that match no feature are
    // skipped, and the override list's own order is kept.
    result.addAll(overrideList.mapNotNull { id ->
      list.find { feature ->
        feature.ref.dependencyId == id
      }
    })
    result.addAll(list.filter { !overrideList.contains(it.ref.dependencyId) })
    return result
  }

  private fun resolveDependencies(idList: List<String>): List<DevcontainerFeature> {
    return run {
      val result = mutableListOf<DevcontainerFeature>()
      idList.forEach { id ->
        idToFeature[id]?.let { feature ->
          if (feature.config.isRequired) {
            result.add(feature)
          }
        }
      }
      result
    }
  }

  class Graph {
    private val adjacencyList = mutableMapOf<String, MutableList<String>>()

    fun addEdge(source: String, destination: String) {
      adjacencyList.computeIfAbsent(source) { mutableListOf() }.add(destination)
    }

    /**
     * Sorts the graph topologically and detects cycles.
     * @return a list of nodes in topological order
     * @throws CycleDetectionException if a cycle is detected
     */
    fun topologicalSortWithCycleDetection(): List<String> {
      val visited = mutableMapOf<String, Boolean>()
      val recursionStack = mutableMapOf<String, Boolean>()
      val topologicalOrder = mutableListOf<String>()

      // Perform DFS for each node in the graph
      for (node in adjacencyList.keys) {
        if (visited[node] != true) {
          checkCyclicAndAdd(visited, recursionStack, topologicalOrder, node)
        }
      }

      // The topological order is the reverse of the finishing times
      topologicalOrder.reverse()
      // The reversed finishing order puts each source ahead of all of its destinations.
      return topologicalOrder
    }

    private fun checkCyclicAndAdd(
      visited: MutableMap<String, Boolean>,
      recursionStack: MutableMap<String, Boolean>,
      topologicalOrder: MutableList<String>,
      node: String
    ) {
      visited[node] = true
      recursionStack[node] = true

      for (neighbor in adjacencyList[node] ?: emptyList()) {
        if (visited[neighbor] != true) {
          checkCyclicAndAdd(visited, recursionStack, topologicalOrder, neighbor)
        }
        else if (recursionStack[neighbor] == true) {
          // A neighbor that is already visited and still on the current DFS path closes a cycle,
          // and the exception names the node whose edge closed it.
          throw CycleDetectionException(node)
        }
      }

      // Clearing the flag once the node is finished lets later DFS roots reach it without
      // reporting a false cycle.
      recursionStack[node] = false
      topologicalOrder.add(node)
    }
  }

  /**
   * Extends Throwable directly, so a catch of Exception does not intercept it.
   */
  class CycleDetectionException(val node: String) : Throwable(node)
}
