@file:JvmName("PodmanExecutableLocatorKt")

package com.intellij.docker.podman

import com.intellij.openapi.util.SystemInfo

suspend fun findPodmanExecutable(): String? {
  // Any OS that is neither Mac nor Windows falls back to the Linux paths.
  val detector = when {
    SystemInfo.isMac -> PodmanExecutableLocator.MacOS
    SystemInfo.isWindows -> PodmanExecutableLocator.Windows
    else -> PodmanExecutableLocator.Linux
  }
  return detector.locatePodmanExecutable()
}
