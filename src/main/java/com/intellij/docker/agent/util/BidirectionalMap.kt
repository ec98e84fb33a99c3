package com.intellij.docker.agent.util

/**
 * A map that also looks keys up by value; several keys may share one value.
 */
class BidirectionalMap<K, V> : HashMap<K, V>() {
  private val keysByValue = HashMap<V, MutableList<K>>()

  override fun put(key: K, value: V): V? {
    val hadKey = containsKey(key)
    val previous = super.put(key, value)
    @Suppress("UNCHECKED_CAST")
    if (hadKey) removeKeyOfValue(key, previous as V)
    keysByValue.getOrPut(value) { mutableListOf() }.add(key)
    return previous
  }

  override fun putAll(from: Map<out K, V>) {
    from.forEach { (key, value) -> put(key, value) }
  }

  override fun remove(key: K): V? {
    if (!containsKey(key)) return null
    val previous = super.remove(key)
    @Suppress("UNCHECKED_CAST")
    removeKeyOfValue(key, previous as V)
    return previous
  }

  override fun clear() {
    super.clear()
    keysByValue.clear()
  }

  /**
   * The keys mapped to [value], or null when there are none.
   */
  fun getKeysByValue(value: V): List<K>? = keysByValue[value]

  private fun removeKeyOfValue(key: K, value: V) {
    val keys = keysByValue[value] ?: return
    keys.remove(key)
    if (keys.isEmpty()) keysByValue.remove(value)
  }
}
