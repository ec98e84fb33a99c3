package com.intellij.docker

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import java.util.concurrent.ConcurrentMap

private fun <V : DockerPhysicalRuntime<*>, K : Collection<V>> K.toConcurrentMap(): ConcurrentMap<String, V> {
  val map = ConcurrentCollectionFactory.createConcurrentMap<String, V>()
  // Elements sharing an id collapse to the last one seen.
  this.forEach { map[it.id] = it }
  return map
}

private fun <K, V> MutableMap<K, V>.removeEntriesBy(test: (Map.Entry<K, V>) -> Boolean) {
  // Matches are copied first, so removal never mutates the map mid-iteration.
  this.filter { test(it) }.forEach { this.remove(it.key) }
}
