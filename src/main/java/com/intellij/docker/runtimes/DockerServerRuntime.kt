/*
 * Keeps one configured Docker server connected and reports its state to the service view and to
 * application-wide listeners. connectIfNeeded launches a connect in a lazily created supervisor
 * scope. On success it creates a runtimes manager, sets status Connected, starts a ping loop and
 * forwards agent events to EVENTS_TOPIC. The ping loop tears down agent and manager when a ping
 * fails, and reconnects on a later tick while not connected. disconnect cancels the loop and the
 * scope and drops both lazies, so a later connectIfNeeded builds a new scope and agent.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerRuntimesManager
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.messages.Topic
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DockerServerRuntime(val server: RemoteServer<DockerCloudConfiguration>, project: Project) :
    DockerRuntime(project),
    DockerParentRuntime {

  /**
   * The scope is a clearable lazy so disconnect can cancel and drop it and a later connect
   * recreates it; with a supervisor, one failing child coroutine does not cancel the others.
   */
  private val myScope = SynchronizedClearableLazy {
    DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = true)
  }
  /**
   * The agent runs in a child of myScope, so cancelling myScope also stops agent work; dropping it
   * lets a reconnect build a new agent.
   */
  private val myAgent = SynchronizedClearableLazy {
    DockerAgent.createInstance(myScope.value.childScope("Docker server agent scope: ${server.name}", supervisor = true))
  }
  /**
   * Reading this creates the agent, and the scope, if they do not exist yet.
   */
  val agent: DockerAgent get() = myAgent.value
  val configuration: DockerCloudConfiguration = server.configuration

  /**
   * Non-null from the first successful connect until disconnect; startPeriodicalCheckJob checks it
   * so at most one loop runs per connection.
   */
  private var myPeriodicalCheckJob: Job? = null

  /**
   * Volatile because coroutines on myScope write it while other threads read it through status.
   */
  @Volatile
  internal var myStatus: DockerServerStatus = DockerServerStatus.NotConnected

  override val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy {
    DockerServerRuntimeServiceViewContributorClosure2x1(this, project)
  }

  override val status: DockerStatus get() = myStatus
  override val detailsProvider: DockerRuntimeDetailsProvider get() = DockerRuntimeDetailsProvider.NO_DETAILS
  override val presentableName: String get() = server.name

  /**
   * Set only after a successful connect or reconnect and cleared by disposeAgentAndManager;
   * connectIfNeeded treats non-null as already connected.
   */
  private var myRuntimesManager: DockerRuntimesManager? = null

  /**
   * While no manager exists this throws the stored reason if status is Error, otherwise
   * IllegalStateException.
   */
  val runtimesManager: DockerRuntimesManager get() = getManagerOrThrowError()
  internal val context: DockerRuntimeContext get() = getManagerOrThrowError().context

  /**
   * Blocks the caller until the manager returns its runtimes; empty while not connected.
   */
  override val children: List<DockerRuntime>
    get() = runBlockingCancellable { myRuntimesManager?.getRuntimes() ?: emptyList() }

  override fun dispose() {
    super.dispose()
    disconnect()
  }

  val isConnected: Boolean
    get() = status is DockerServerStatus.Connected

  val isDisconnected: Boolean
    get() = status is DockerServerStatus.Disconnected
  /**
   * The loop is cancelled first so it cannot ping or reconnect during teardown; listeners are
   * notified while status still holds its previous value.
   */
  internal fun disconnect() {
    myPeriodicalCheckJob?.cancel()
    myPeriodicalCheckJob = null
    disposeAgentAndManager()
    myScope.valueIfInitialized?.cancel()
    myScope.drop()
    fireServerDisconnected(this@DockerServerRuntime)
    myStatus = DockerServerStatus.Disconnected
    DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on server runtime ($presentableName) is disconnected $this" }
  }

  /**
   * Returns an already completed future when a manager exists; otherwise the future completes when
   * the launched coroutine finishes, exceptionally with the connect error.
   */
  @Synchronized
  internal fun connectIfNeeded(): CompletableFuture<DockerServerRuntime> {
    if (myRuntimesManager != null) return CompletableFuture.completedFuture(this)
    val result = CompletableFuture<DockerServerRuntime>()
    myScope.value.launch {
      myStatus = DockerServerStatus.Connecting
      DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on server runtime ($presentableName) status changed to connecting ${this@DockerServerRuntime}" }
      try {
        // Any Throwable from connect sets status Error and fails the future; no manager is created
        // and the check loop is not started.
        DockerAgentConnector(configuration, agent).connect()
      }
      catch (e: Throwable) {
        myStatus = DockerServerStatus.Error(e)
        DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on server runtime ($presentableName) status changed to error ${this@DockerServerRuntime}" }
        result.completeExceptionally(e)
        return@launch
      }
      val manager = DockerRuntimesManager.createInstance(this@DockerServerRuntime, project, myScope.value)
      myStatus = DockerServerStatus.Connected
      myRuntimesManager = manager
      DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on server runtime ($presentableName) status changed to connected ${this@DockerServerRuntime}" }
      // The future completes before the loop starts and before onConnected listeners run.
      result.complete(this@DockerServerRuntime)
      startPeriodicalCheckJob()
      fireServerConnected(this@DockerServerRuntime)
      attachEventListenerFor(manager, this@DockerServerRuntime)
    }
    return result
  }

  // Pings the daemon while connected and tries to reconnect when the connection is lost.
  private fun startPeriodicalCheckJob() {
    if (myPeriodicalCheckJob == null) {
      myPeriodicalCheckJob = myScope.value.launch {
        while (this.isActive) {
          // Re-read on each pass so a changed advanced setting takes effect without a restart;
          // delay takes milliseconds.
          val delayTime = AdvancedSettings.getInt("docker.periodical.check.delay").toLong()
          if (delayTime == 0L) {
            continue
          }
          // When not connected the block does nothing and succeeds, which sends the loop into the
          // reconnect branch; for example, after a failed ping sets Error, the next tick
          // reconnects.
          val result = runCatching {
            if (this@DockerServerRuntime.isConnected) {
              context.agent.dockerClient.pingCmd().execOnIO()
            }
          }
          if (result.isSuccess && !isConnected) {
            val periodicalResult: Result<Unit> = runCatching {
              DockerAgentConnector(configuration, agent).connect()
              val manager = DockerRuntimesManager.createInstance(this@DockerServerRuntime, project, myScope.value)
              myStatus = DockerServerStatus.Connected
              myRuntimesManager = manager
              DockerMainServiceViewContributor.refresh(serviceViewContributor) {"refresh on server runtime ($presentableName) reconnect"}
              this@DockerServerRuntime.expand()
              fireServerConnected(this@DockerServerRuntime)
              attachEventListenerFor(manager, this@DockerServerRuntime)
            }
            if (periodicalResult.isFailure) {
              // A failed reconnect leaves status Error and the loop keeps going, so it retries
              // after the next delay.
              val exception = periodicalResult.exceptionOrNull() ?: return@launch
              myStatus = DockerServerStatus.Error(exception)
              DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on ($presentableName) periodical check error: $exception" }
            }
          }
          else {
            val exception = result.exceptionOrNull()
            if (exception != null) {
              // kotlinx CancellationException is this same Java type, so cancelling the job ends
              // the loop without setting an Error status.
              if (exception is CancellationException) return@launch
              myStatus = DockerServerStatus.Error(exception)
              // Only agent and manager are dropped; the scope and this loop stay alive so a later
              // pass can reconnect with a fresh agent.
              this@DockerServerRuntime.disposeAgentAndManager()
              fireServerDisconnected(this@DockerServerRuntime)
              DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on ($presentableName) periodical check error $exception" }
            }
          }
          delay(delayTime)
        }
      }
    }
  }

  /**
   * valueIfInitialized avoids creating an agent only to disconnect it when none exists.
   */
  private fun disposeAgentAndManager() {
    myAgent.valueIfInitialized?.disconnect()
    myAgent.drop()
    myRuntimesManager?.let { Disposer.dispose(it) }
    myRuntimesManager = null
  }

  private fun getManagerOrThrowError(): DockerRuntimesManager = myRuntimesManager ?: run {
    val status = myStatus
    if (status is DockerServerStatus.Error) throw status.reason
    else throw IllegalStateException("$presentableName is in a not connected state.")
  }

  /**
   * onDockerEvent has no default body, so every implementation must handle daemon events; the
   * connect and disconnect callbacks are optional.
   */
  interface DockerServerListener {

    fun onConnected(docker: DockerServerRuntime) {}

    fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent)

    fun onDisconnect(docker: DockerServerRuntime) {}
  }

  companion object {
    /**
     * Published on the application message bus, so subscribers receive events from every server
     * runtime.
     */
    @JvmField
    val EVENTS_TOPIC: Topic<DockerServerListener> = Topic(DockerServerListener::class.java)

    private fun fireServerConnected(serverRuntime: DockerServerRuntime) {
      val publisher: DockerServerListener = ApplicationManager.getApplication().messageBus.syncPublisher(EVENTS_TOPIC)
      publisher.onConnected(serverRuntime)
    }

    private fun fireServerDisconnected(serverRuntime: DockerServerRuntime) {
      val publisher: DockerServerListener = ApplicationManager.getApplication().messageBus.syncPublisher(EVENTS_TOPIC)
      publisher.onDisconnect(serverRuntime)
    }

    /**
     * Called after each connect and reconnect, so every new manager's agent gets its own listener,
     * which publishes each daemon event together with this runtime.
     */
    private fun attachEventListenerFor(manager: DockerRuntimesManager, serverRuntime: DockerServerRuntime) {
      manager.context.agent.attachEventListener { event ->
        val publisher: DockerServerListener = ApplicationManager.getApplication().messageBus.syncPublisher(EVENTS_TOPIC)
        publisher.onDockerEvent(serverRuntime, event)
      }
    }
  }
}
