// Stand-in for the IDE platform's IjentSessionMediator: holds the process of a remote agent session.
package com.intellij.platform.ijent.spi

import kotlinx.coroutines.CoroutineScope

class IjentSessionMediator private constructor(val scope: CoroutineScope, val process: Process, val ijentLabel: String) {
  companion object {
    @JvmStatic
    fun create(scope: CoroutineScope, process: Process, ijentLabel: String): IjentSessionMediator =
      IjentSessionMediator(scope, process, ijentLabel)
  }
}
