// Stand-in for the IDE platform's Kotlin collection helpers: nullize and addIfNotNull.
package com.intellij.util.containers

fun <C : Collection<*>> C?.nullize(): C? = if (this == null || isEmpty()) null else this

fun <K, V> Map<K, V>?.nullize(): Map<K, V>? = if (isNullOrEmpty()) null else this

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
