// Stand-in for the IDE platform's IjentNioFsRegistry: maps a remote agent's file system to local paths; here the root is a local path.
package com.intellij.execution.ijent.nio

import com.intellij.platform.ijent.IjentPosixApi
import java.nio.file.Path

class IjentNioFsRegistry private constructor() {
  fun registerFs(api: IjentPosixApi, root: String, providerPrefix: String): Path = Path.of(root)

  companion object {
    private val instance = IjentNioFsRegistry()

    suspend fun instanceAsync(): IjentNioFsRegistry = instance
  }
}
