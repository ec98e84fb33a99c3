package com.intellij.docker.agent.util

import kotlin.jvm.JvmStatic
import kotlin.text.indexOf
import kotlin.text.startsWith

data class WslPath(
  val distribution: String, // Name of the Windows Subsystem for Linux distribution
  val linuxPath: String) {  // Path in Linux format (with forward slashes, etc.)

  companion object {
    /**
     * Parses a WSL UNC path into its distribution and Linux path; returns null when not on Windows or not a WSL path
     */
    @JvmStatic
    fun from(windowsUncPath: String): WslPath? {
      if (!Platform.isWindows()) return null // Only on windows

      // Example: //wsl$/distro/home/user/project --> /home/user/project
      val path = windowsUncPath.toSystemDependentName()

      // On Windows 11 only the wsl.localhost prefix matches, so a path starting with wsl$ returns
      // null there.
      if (path.startsWith(WSL_PREFIX)) {
        val dist = path.indexOf('\\', WSL_PREFIX.length).takeIf { it > WSL_PREFIX.length } ?: return null

        return WslPath(
          distribution = path.substring(WSL_PREFIX.length, dist),
          linuxPath = path.substring(dist).toSystemIndependentName()
        )
      }
      return null
    }

    @JvmStatic
    fun isWsl(windowsUncPath: String): Boolean {
      return from(windowsUncPath) != null
    }
  }
}
