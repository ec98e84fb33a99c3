// Stand-in for the IDE platform's SynchronizedClearableLazy: a thread-safe lazy value that can be dropped and computed again.
package com.intellij.util.concurrency

class SynchronizedClearableLazy<T>(private val initializer: () -> T) : Lazy<T> {
  private val lock = Any()
  @Volatile
  private var computed: Any? = NOT_YET

  override val value: T
    get() {
      computed.let { if (it !== NOT_YET) return unbox(it) }
      synchronized(lock) {
        computed.let { if (it !== NOT_YET) return unbox(it) }
        val result = initializer()
        computed = result
        return result
      }
    }

  override fun isInitialized(): Boolean = computed !== NOT_YET

  val valueIfInitialized: T?
    get() = computed.let { if (it === NOT_YET) null else unbox(it) }

  fun drop(): T? = synchronized(lock) {
    val old = computed
    computed = NOT_YET
    if (old === NOT_YET) null else unbox(old)
  }

  @Suppress("UNCHECKED_CAST")
  private fun unbox(value: Any?): T = value as T

  override fun toString(): String = if (isInitialized()) value.toString() else "SynchronizedClearableLazy(not initialized)"

  private companion object {
    val NOT_YET = Any()
  }
}
