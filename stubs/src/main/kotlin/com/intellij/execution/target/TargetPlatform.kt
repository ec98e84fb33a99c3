// Stand-in for the IDE platform's TargetPlatform: the OS family (Windows or Unix) of a run target.
package com.intellij.execution.target

import com.intellij.execution.Platform

data class TargetPlatform @JvmOverloads constructor(val platform: Platform = Platform.current()) {
  companion object {
    @JvmField
    val CURRENT: TargetPlatform = TargetPlatform(Platform.current())
  }
}
