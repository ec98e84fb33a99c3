/*
 * Finds a Podman executable by checking fixed install paths for each operating system.
 * findPodmanExecutable picks the locator for the host OS through SystemInfo and hands the work to
 * it; any OS that is neither Mac nor Windows falls back to the Linux locator. Each locator runs
 * its file checks on the IO dispatcher and returns the first path in its list that passes, or null
 * if none do.
 */
package com.intellij.docker.podman

import com.intellij.openapi.util.SystemInfo
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface PodmanExecutableLocator {
  suspend fun locatePodmanExecutable(): String?

  object Linux : PodmanExecutableLocator {
    // Files.isExecutable returns false for a missing file, so paths that are absent are skipped
    // rather than raising an error.
    override suspend fun locatePodmanExecutable(): String? = withContext(Dispatchers.IO) {
      val paths = listOf(
        "/usr/local/bin/podman",
        "/usr/bin/podman"
      )
      // List order sets priority: if both files are executable, /usr/local/bin/podman is returned
      // before /usr/bin/podman.
      paths.firstOrNull { Files.isExecutable(Path.of(it)) }
    }
  }

  object MacOS : PodmanExecutableLocator {
    override suspend fun locatePodmanExecutable(): String? = withContext(Dispatchers.IO) {
      val paths = listOf(
        "/opt/homebrew/bin/podman",
        "/usr/local/bin/podman",
      )
      // /opt/homebrew/bin is checked before /usr/local/bin, so when both hold an executable
      // podman, the former is returned.
      paths.firstOrNull { Files.isExecutable(Path.of(it)) }
    }
  }

  object Windows : PodmanExecutableLocator {
    // On Windows only existence is checked, not the executable flag
    override suspend fun locatePodmanExecutable(): String? = withContext(Dispatchers.IO) {
      val paths = listOf("C:\\Program Files\\RedHat\\Podman\\podman.exe")
      paths.firstOrNull { Files.exists(Path.of(it)) }
    }
  }
}

suspend fun findPodmanExecutable(): String? {
  val detector = when {
    SystemInfo.isMac -> PodmanExecutableLocator.MacOS
    SystemInfo.isWindows -> PodmanExecutableLocator.Windows
    else -> PodmanExecutableLocator.Linux
  }
  return detector.locatePodmanExecutable()
}
