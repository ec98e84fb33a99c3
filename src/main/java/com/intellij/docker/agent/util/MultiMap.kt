package com.intellij.docker.agent.util

/**
 * A map from a key to all values put under it; keys and values keep their insertion order.
 */
class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableCollection<V>>()

  fun putValue(key: K, value: V) {
    map.getOrPut(key) { mutableListOf() }.add(value)
  }

  val entries: Set<Map.Entry<K, Collection<V>>>
    get() = map.entries
}
