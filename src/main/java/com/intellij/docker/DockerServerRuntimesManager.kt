/*
 * Keeps one server runtime and at most one pending connection per Docker remote server of a
 * project. getServerRuntime creates runtimes on demand and ties their disposal to this service.
 * getOrCreateConnection caches the connection future until it fails, is cancelled by disconnect,
 * or the server is removed. A remote server listener resets the Docker service view when a Docker
 * server is added or removed.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import com.intellij.util.messages.MessageBusConnection
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class DockerServerRuntimesManager private constructor(private val project: Project) : Disposable {

  private val myMessageBus: MessageBusConnection = project.messageBus.connect(this)
  private val myServerRuntimes: ConcurrentHashMap<RemoteServer<DockerCloudConfiguration>, DockerServerRuntime> = ConcurrentHashMap()
  private val myConnections: ConcurrentHashMap<RemoteServer<DockerCloudConfiguration>, CompletableFuture<DockerServerRuntime>> =
    ConcurrentHashMap()

  init {
    // Servers whose configuration is not a DockerCloudConfiguration are ignored by both callbacks.
    myMessageBus.subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {

      override fun serverAdded(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          project.messageBus.syncPublisher(ServiceEventListener.TOPIC)
            .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
        }
      }

      override fun serverRemoved(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          @Suppress("UNCHECKED_CAST")
          server as RemoteServer<DockerCloudConfiguration>
          // The pending connection is cancelled before the runtime is disposed, and only then is
          // the view reset.
          myConnections.remove(server)?.cancel(true)
          myServerRuntimes.remove(server)?.let { Disposer.dispose(it) }
          project.messageBus.syncPublisher(ServiceEventListener.TOPIC)
            .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
        }
      }
    })
  }

  /**
   * computeIfAbsent creates at most one runtime per server and registers it as a child of this
   * service.
   */
  internal fun getServerRuntime(server: RemoteServer<DockerCloudConfiguration>): DockerServerRuntime =
    myServerRuntimes.computeIfAbsent(server, ::createServerRuntime)

  /**
   * getOrPut on a ConcurrentMap may evaluate the block more than once under contention, though
   * only one future is stored. The stored future is the original one, so callers see the failure
   * itself; the future returned by exceptionally is not kept.
   */
  fun getOrCreateConnection(server: RemoteServer<DockerCloudConfiguration>): CompletableFuture<DockerServerRuntime> =
    myConnections.getOrPut(server) {
      getServerRuntime(server).connectIfNeeded().also { result ->
        // A failed connection is dropped so that the next request starts a new one
        result.exceptionally {
          log.warn(it)
          myConnections.remove(server)
          throw it
        }
      }
    }

  /**
   * The runtime stays in the map, so a later connection request reuses it.
   */
  internal fun disconnect(server: RemoteServer<DockerCloudConfiguration>) {
    myConnections.remove(server)?.cancel(true)
    myServerRuntimes[server]?.disconnect()
  }

  /**
   * Only pending connections are cleared here; runtimes registered through createServerRuntime are
   * disposed by Disposer together with this service.
   */
  override fun dispose() {
    myConnections.clear()
  }

  private fun createServerRuntime(server: RemoteServer<DockerCloudConfiguration>): DockerServerRuntime {
    val runtime = DockerServerRuntime(server, project)
    Disposer.register(this, runtime)
    return runtime
  }

  companion object {

    private val log = Logger.getInstance(DockerServerRuntimesManager::class.java)

    @JvmStatic
    fun getInstance(project: Project): DockerServerRuntimesManager = project.service()

    @JvmStatic
    fun getConnectedManagers(project: Project): List<DockerRuntimesManager> =
      getInstance(project).myServerRuntimes.values
        .filter { it.isConnected }
        .map { it.context.runtimesManager }
  }
}
