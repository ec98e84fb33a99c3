// Stand-in for the IDE platform's IjentPosixApi: the API of a remote agent on a POSIX host (nothing here).
package com.intellij.platform.ijent

interface IjentPosixApi : AutoCloseable {
  val isRunning: Boolean

  override fun close() {}
}
