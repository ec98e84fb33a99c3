// Stand-in for the IDE platform's EelPlatform: an OS and CPU pair of a remote environment.
package com.intellij.platform.eel

sealed interface EelPlatform {
  sealed interface Posix : EelPlatform

  sealed interface Linux : Posix

  sealed interface Darwin : Posix

  sealed interface Windows : EelPlatform

  data object X8664Linux : Linux

  data object Aarch64Linux : Linux

  data object X8664Darwin : Darwin

  data object Aarch64Darwin : Darwin

  data object X64Windows : Windows

  data object Aarch64Windows : Windows

  companion object {
    @JvmStatic
    fun getFor(os: String, arch: String): EelPlatform? {
      val a = arch.lowercase()
      val x64 = a == "amd64" || a == "x86_64" || a == "x64"
      val arm64 = a == "arm64" || a == "aarch64"
      return when (os.lowercase()) {
        "linux" -> if (x64) X8664Linux else if (arm64) Aarch64Linux else null
        "darwin" -> if (x64) X8664Darwin else if (arm64) Aarch64Darwin else null
        "windows" -> if (x64) X64Windows else if (arm64) Aarch64Windows else null
        else -> null
      }
    }
  }
}
