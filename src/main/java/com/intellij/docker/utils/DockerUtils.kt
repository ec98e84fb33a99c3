/*
 * Helpers for working with Docker connections and runtimes: looking up Docker servers registered
 * with RemoteServersManager, running work on a short-lived agent connection, and translating paths
 * between the local machine and a Docker VM. Runtime lookups search the containers, images,
 * networks and volumes maps of a DockerRuntimesManager and filter by type. No state is shared
 * beyond those managers.
 */
@file:JvmName("DockerUtils")

package com.intellij.docker.utils

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerRuntimesManager
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.containers.nullize

fun List<DockerRunConfig.Wrapper>.allServersExceptKnowns(): List<RemoteServer<DockerCloudConfiguration>> {
  // Null server names are dropped, so wrappers without a server never exclude anything; with an
  // empty list every Docker server is returned.
  val knownServersNames = mapNotNull { it.config.serverName }.toSet()
  val remoteServersManager: RemoteServersManager = RemoteServersManager.getInstance()
  val servers: MutableList<RemoteServer<DockerCloudConfiguration>> = remoteServersManager.getServers(DockerCloudType.getInstance())
  return servers.filter { it.name !in knownServersNames }
}

fun getDockerCloudConfiguration(accountName: String?): DockerCloudConfiguration {
  // A null, empty or whitespace-only name fails here with IllegalStateException, before any lookup
  // is made.
  if (accountName.isNullOrBlank()) error("Docker account not specified")
  val remoteServersManager: RemoteServersManager = RemoteServersManager.getInstance()
  val server: RemoteServer<DockerCloudConfiguration> = remoteServersManager.findByName(accountName, DockerCloudType.getInstance())
                                                       ?: error("Docker account not found")
  return server.configuration
}

fun DockerVolumeRuntime.isInUse(): Boolean {
  // nullize turns an empty collection into null, so this is true only when at least one container
  // is attached.
  return attachedContainers.nullize() != null
}

val DockerContainerRuntime.image: DockerImageRuntime?
  get() {
    val manager = context.runtimesManager
    val id = imageId
    // This searches all four runtime maps and keeps only DockerImageRuntime entries, the same
    // search findRuntimeById<DockerImageRuntime>(imageId) does; it yields null when no image has
    // that id.
    return (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
      .filterIsInstance<DockerImageRuntime>()
      .firstOrNull { it.id == id }
  }

fun getDockerLocalServer(): RemoteServer<DockerCloudConfiguration>? {
  // The default server is the first one whose configuration names the default connection
  // configurator; this is null when none does.
  return getDockerServers().firstOrNull { it.isDefaultDockerServer() }
}

suspend fun <T> DockerCloudConfiguration.onTemporaryAgentConnection(onConnected: suspend (agent: DockerAgent) -> T): T {
  val agent = DockerAgent.createInstance(DockerMainCoroutineScopeHolder.getInstance().createChildScope())
  val connector = DockerAgentConnector(this, agent)
  connector.connect()
  val result = try {
    // The agent is disconnected whether the block returns or throws, and any exception is rethrown
    // unchanged after the disconnect.
    onConnected(agent)
  }
  catch (t: Throwable) {
    agent.disconnect()
    throw t
  }
  agent.disconnect()
  return result
}

fun createDefaultDockerServer(name: String? = null): RemoteServer<DockerCloudConfiguration> {
  val remoteServersManager: RemoteServersManager = RemoteServersManager.getInstance()
  val type = DockerCloudType.getInstance()
  // A null name falls back to the createServer overload that takes no name.
  return if (name != null) remoteServersManager.createServer(type, name)
  else remoteServersManager.createServer(type)
}

fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> {
  return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
}

private fun RemoteServer<DockerCloudConfiguration>.isDefaultDockerServer() =
  configuration.customConfiguratorId == "DockerDefaultConnectionConfigurator"

fun <T : Any?> atomicObservableProperty(value: T, listener: (T) -> Unit): AtomicProperty<T> = AtomicProperty(value).apply {
  // The listener is attached with afterChange, so it is called for later changes and not for the
  // initial value.
  afterChange(listener)
}

fun convertDockerMachinePathToLocalPath(config: DockerCloudConfiguration, hostPath: String?): String? {
  // On Linux, or for a null path, the path is returned unchanged. Otherwise the first mapping
  // whose VM path is a prefix wins, so mapping order matters. For example, with /c/Users mapped to
  // C:\Users, /c/Users/a/x becomes C:\Users\a\x on Windows.
  if (hostPath != null && !SystemInfo.isLinux) {
    for (pathMapping in config.pathMappings) {
      val virtualMachinePath = pathMapping.virtualMachinePath!!
      if (hostPath.startsWith(virtualMachinePath)) {
        return FileUtil.toSystemDependentName(pathMapping.localPath +
                                              hostPath.removePrefix(virtualMachinePath))
      }
    }
  }
  return hostPath
}

fun convertLocalPathToDockerMachinePath(config: DockerCloudConfiguration, hostPath: String?): String? {
  var hostPath = hostPath
  if (hostPath != null && !SystemInfo.isLinux) {
    // Separators are turned into '/' before matching, so C:\Users\a matches local path C:\Users
    // and maps to /c/Users/a. When no mapping matches, the result is still this slash form and not
    // the original text.
    hostPath = FileUtil.toSystemIndependentName(hostPath)
    for (pathMapping in config.pathMappings) {
      val localPath = FileUtil.toSystemIndependentName(pathMapping.localPath)
      if (hostPath.startsWith(localPath)) {
        return FileUtil.normalize(pathMapping.virtualMachinePath + hostPath.removePrefix(localPath))
      }
    }
  }
  return hostPath
}

inline fun <reified T : DockerGroupRuntime<*>> DockerRuntimesManager.findRuntimesGroup(): T? =
  runtimeGroups.filterIsInstance<T>().firstOrNull()

/**
 * The result is the first physical runtime of type T across all four maps whose id equals id.
 */
inline fun <reified T : DockerPhysicalRuntime<*>> DockerRuntimesManager.findRuntimeById(id: String): T? =
  (containers.values + images.values + networks.values + volumes.values)
    .filterIsInstance<T>()
    .firstOrNull { it.id == id }
