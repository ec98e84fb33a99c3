// Stand-in for the IDE platform's IjentDeployingStrategy: how to put the remote agent on a host and start it.
package com.intellij.platform.ijent.spi

import com.intellij.platform.eel.EelPlatform
import java.nio.file.Path

interface IjentDeployingStrategy : AutoCloseable {
  suspend fun getTargetPlatform(): EelPlatform

  suspend fun getConnectionStrategy(): IjentConnectionStrategy

  suspend fun createProcess(binaryPath: String): IjentSessionMediator

  suspend fun copyFile(file: Path): String

  override fun close()

  interface Posix : IjentDeployingStrategy {
    override suspend fun getTargetPlatform(): EelPlatform.Posix
  }
}
