// Stand-in for the IDE platform's TargetProgressIndicator: progress and messages while a target environment is prepared.
package com.intellij.execution.target

import com.intellij.openapi.util.Key

interface TargetProgressIndicator {
  fun addText(text: String, key: Key<*>) {}

  fun isCanceled(): Boolean = false

  fun stop() {}

  fun isStopped(): Boolean = false

  fun addSystemLine(message: String) {}

  companion object {
    @JvmField
    val EMPTY: TargetProgressIndicator = object : TargetProgressIndicator {}
  }
}
