// Stand-in for the IDE platform's Kotlin logger helpers: logger<T>(), thisLogger() and the lazy-message debug/trace.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun logger(category: String): Logger = Logger.getInstance(category)

@Suppress("unused")
inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(e: Exception? = null, lazyMessage: () -> String) {
  if (isDebugEnabled) {
    if (e == null) debug(lazyMessage()) else debug(lazyMessage(), e as Throwable)
  }
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
