/*
 * Maps a throwable to the class and line number of its top stack frame, loading the class without
 * initializing it. Returns null for an empty trace or a class that cannot be found.
 */
package com.intellij.docker.agent.devcontainers

object DevcontainerDiagnostics {
  fun evaluateFailurePlace(t: Throwable): FailurePlace? {
    val currLoader = DevcontainerDiagnostics::class.java.classLoader
    try {
      if (t.stackTrace.isNotEmpty()) {
        val topElement = t.stackTrace[0]
        return FailurePlace(Class.forName(topElement.className, false, currLoader), topElement.lineNumber)
      }
    }
    catch (e: ClassNotFoundException) {
    }
    return null
  }

  data class FailurePlace(
    val clazz: Class<*>,
    val lineNumber: Int,
  )
}
