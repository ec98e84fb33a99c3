/*
 * Finds the docker executable path and caches each lookup. Local connections share one lazily
 * computed path, while other configurations keep their own lazy lookup in the configuration's
 * cache, trying docker and podman through that configuration's command locator. A static helper
 * gives an uncached, synchronous answer.
 */
package com.intellij.docker

import com.intellij.docker.DockerCloudConfiguration.Companion.hasLocalConnectionConfig
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.utils.tryFindExePath
import com.intellij.docker.utils.tryToFindInPath
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.getOrCreateUserData
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@Service
@ApiStatus.Experimental
class DockerBinaryPathsProvider private constructor(private val scope: CoroutineScope) {
  /**
   * Computed once in the service scope on the first getValue call, and reused afterwards.
   */
  private val dockerPath: SuspendingLazy<String> = suspendingLazy(scope) {
    tryFindExePath("docker", false, ::CliExecutor)
  }

  suspend fun getLocalDockerPath(): String = dockerPath.getValue()

  @Suppress("MemberVisibilityCanBePrivate")
  suspend fun getDockerPathWithAutodetection(configuration: DockerCloudConfiguration): String {
    // Local connections skip the per-configuration cache and share the single local path.
    if (configuration.hasLocalConnectionConfig()) return getLocalDockerPath()
    // A new lazy is created only when the key is absent, so each configuration searches at most
    // once.
    val dockerLazy = configuration.cache.getOrCreateUserData(KEY) {
      suspendingLazy(scope) { tryFindExePath(listOf("docker", "podman"), true, configuration::locateCommand) }
    }
    return dockerLazy.getValue()
  }

  companion object {
    fun getInstance(): DockerBinaryPathsProvider = service()

    suspend fun getInstanceAsync(): DockerBinaryPathsProvider = serviceAsync()

    private const val DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X = "/usr/local/bin/docker"

    private val KEY = Key<SuspendingLazy<String>>("com.intellij.docker.DockerBinaryPathsProvider.remote.path")

    @JvmStatic
    fun computeDockerPath(): String {
      return when {
        // The macOS path is returned without checking that it exists. Elsewhere, Windows searches
        // for docker.exe.
        SystemInfo.isMac -> DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X
        else -> tryToFindInPath(if (SystemInfo.isWindows) "docker.exe" else "docker")
      }
    }
  }
}
