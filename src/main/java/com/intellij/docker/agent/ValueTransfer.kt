package com.intellij.docker.agent

/**
 * Copies values from a source object onto a target object.
 */
interface ValueTransfer<S, T> {
  fun transferFromTo(source: S, target: T)

  /**
   * Runs its named transfers in the order they were added.
   */
  open class CompositeTransfer<S, T> : ValueTransfer<S, T> {
    private val myTransfers = LinkedHashMap<String, ValueTransfer<S, T>>()

    fun addValueTransfer(name: String, transfer: ValueTransfer<S, T>) {
      myTransfers[name] = transfer
    }

    /**
     * Sets the value read from the source on the target, unless it is null.
     */
    fun <V> mapIfNotNull(name: String, getter: (S) -> V?, setter: (T, V) -> Unit) {
      addValueTransfer(name, object : ValueTransfer<S, T> {
        override fun transferFromTo(source: S, target: T) {
          getter(source)?.let { setter(target, it) }
        }
      })
    }

    override fun transferFromTo(source: S, target: T) {
      for (transfer in myTransfers.values) {
        transfer.transferFromTo(source, target)
      }
    }
  }

  /**
   * Appends the source's elements to the target's; a null source list leaves the target as it is.
   */
  class CombiningListTransfer<S, T, E>(
    private val sourceGetter: (S) -> List<E>?,
    private val targetGetter: (T) -> List<E>?,
    private val setter: (T, List<E>) -> Unit,
  ) : ValueTransfer<S, T> {
    override fun transferFromTo(source: S, target: T) {
      val sourceList = sourceGetter(source) ?: return
      setter(target, targetGetter(target).orEmpty() + sourceList)
    }
  }

  /**
   * Adds the source's entries to the target's, the source winning on a shared key; a null source
   * map leaves the target as it is.
   */
  class CombiningMapTransfer<S, T, K, V>(
    private val sourceGetter: (S) -> Map<K, V>?,
    private val targetGetter: (T) -> Map<K, V>?,
    private val setter: (T, Map<K, V>) -> Unit,
  ) : ValueTransfer<S, T> {
    override fun transferFromTo(source: S, target: T) {
      val sourceMap = sourceGetter(source) ?: return
      setter(target, targetGetter(target).orEmpty() + sourceMap)
    }
  }
}
