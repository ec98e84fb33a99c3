/*
 * Resolves a Podman executable and connection for a Docker cloud configuration and turns them into
 * either a Docker-compatible CLI or a Docker agent config. The executable comes from the
 * configuration's contributed data or, failing that, from a lazily located local path. Executors
 * are cached per executable path. getDockerCompatibleCli and getDockerAgentConfig both go through
 * getPodmanConfigurationAndConnection, which throws if no executable is found. Successful Podman
 * info results are cached per executable path, guarded by a mutex.
 */
package com.intellij.docker.podman

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.podman.PodmanInfo
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.cli.PodmanCliExecutor
import com.intellij.docker.cli.createPodmanDockerCli
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
@Service
class PodmanService(coroutineScope: CoroutineScope) {
  /**
   * Computed once within the service's scope. A null value means no local executable was located,
   * so configurations without an explicit executable get no configuration data.
   */
  private val localPodmanExecutablePath: SuspendingLazy<String?> = coroutineScope.suspendingLazy(initializer = PodmanServiceLocalPodmanExecutablePathClosure())
  /**
   * Keyed by executable path. getOrPut on a concurrent map never replaces an existing entry, but
   * the factory may still run under a race, creating an executor that is thrown away.
   */
  private val cache: MutableMap<String, PodmanCliExecutor> = ConcurrentHashMap()
  private val cachedPodmanInfoMutex = Mutex()
  private val cachedPodmanInfo: MutableMap<String, PodmanInfo> = ConcurrentHashMap()

  suspend fun getCachedPodmanExecutablePath(): String? = localPodmanExecutablePath.getValue()

  suspend fun getPodmanConfigurationData(config: DockerCloudConfiguration): PodmanConfigurationData? {
    // Order of choice: the explicitly configured executable, then the local path, otherwise null.
    val podmanExecutable = config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable")
                           ?: localPodmanExecutablePath.getValue()
                           ?: return null
    // A null name later selects a Direct connection, which is only accepted on Linux.
    val podmanSystemConnectionName = config.contributedData?.get("PodmanConnectionConfigurator.PodmanConnectionName")

    val podmanCli = cache.getOrPut(podmanExecutable) { PodmanCliExecutor(podmanExecutable) }
    return PodmanConfigurationData(podmanCli, podmanSystemConnectionName)
  }

  suspend fun getDockerCompatibleCli(config: DockerCloudConfiguration): DockerCli {
    val (podmanCli, connection) = getPodmanConfigurationAndConnection(config)

    return createPodmanDockerCli(podmanCli, connection)
  }

  suspend fun getDockerAgentConfig(config: DockerCloudConfiguration): DockerAgentConfig {
    val (podmanCli, connection) = getPodmanConfigurationAndConnection(config)

    return when (connection) {
      // Prefer the remote socket reported by podman info and fall back to a process-backed socket
      // when none is usable.
      PodmanInstanceConnection.Direct -> {
        val remoteSocketConfig = tryGetDockerAgentConfigViaRemoteSocket(podmanCli)
        if (remoteSocketConfig != null) {
          remoteSocketConfig
        }
        else {
          DockerAgentConfig.WithConnectionViaSocket {
            ProcessBasedDummySocket { runBlockingMaybeCancellable(PodmanServiceGetDockerAgentConfigClosure2x1x1(podmanCli)) }
          }
        }
      }
      is PodmanInstanceConnection.SystemConnection -> {
        // Throws if the named connection is not listed, for example after it was removed outside
        // the IDE.
        val connections = podmanCli.listConnections()
        val connectionInfo = connections.find { it.name == connection.connectionName }
                             ?: error("Could not find system connection ${connection.connectionName}")
        // For example, "podman-machine-default-root" becomes "podman-machine-default", while names
        // without the suffix stay unchanged.
        val name = connectionInfo.name.removeSuffix("-root")
        val user = URI(connectionInfo.uri).userInfo ?: error("User name is not specified for Podman machine $name")

        DockerAgentConfig.WithConnectionViaSocket {
          ProcessBasedDummySocket {
            runBlockingMaybeCancellable(PodmanServiceGetDockerAgentConfigClosure3x1x1(podmanCli, name, user))
          }
        }
      }
    }
  }

  private suspend fun tryGetDockerAgentConfigViaRemoteSocket(podmanCli: PodmanCliExecutor): DockerAgentConfig.Impl? {
    val podmanInfo = podmanCli.getPodmanInfoCaching()
    return podmanInfo.host.remoteSocket
             ?.let { socket ->
               val path = socket.path
               // exists is nullable, so an unknown existence is treated like a missing socket.
               if (!path.isNullOrBlank() && socket.exists == true) {
                 DockerAgentConfig.Impl("unix://${path}", null)
               }
               else null
             }
  }

  private suspend fun PodmanCliExecutor.getPodmanInfoCaching(): PodmanInfo {
    // Lock-free fast path for paths already cached.
    cachedPodmanInfo[exePath]?.let { return it }
    // Re-check under the lock so concurrent callers don't both run info(). If info() throws,
    // nothing is cached and the next call retries.
    return cachedPodmanInfoMutex.withLock {
      cachedPodmanInfo[exePath] ?: this@getPodmanInfoCaching.info().also {
        cachedPodmanInfo[exePath] = it
      }
    }
  }

  /**
   * Reads the same contributed key as getPodmanConfigurationData and throws ConfigurationException
   * on non-Linux systems when it is absent.
   */
  internal fun getConnectionConfiguration(config: DockerCloudConfiguration): PodmanInstanceConnection = getPodmanConnectionConfiguration(config.contributedData?.get("PodmanConnectionConfigurator.PodmanConnectionName"))

  private suspend fun getPodmanConfigurationAndConnection(config: DockerCloudConfiguration): Pair<PodmanCliExecutor, PodmanInstanceConnection> {
    val podmanData = getPodmanConfigurationData(config) ?: error("Could not retrieve Podman configuration from $config")
    return podmanData.podmanCli to getPodmanConnectionConfiguration(podmanData.systemConnection)
  }

  private fun getPodmanConnectionConfiguration(systemConnectionName: String?): PodmanInstanceConnection {
    return if (systemConnectionName == null) {
      // Without a named system connection only Linux can reach Podman directly, so other systems
      // must configure one.
      if (!SystemInfo.isLinux) {
        throw ConfigurationException(DockerBundle.message("PodmanConnectionExecutableEditor.connection.must.be.set", SystemInfo.OS_NAME))
      }
      PodmanInstanceConnection.Direct
    }
    else {
      PodmanInstanceConnection.SystemConnection(systemConnectionName)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): PodmanService = service<PodmanService>()
  }
}
