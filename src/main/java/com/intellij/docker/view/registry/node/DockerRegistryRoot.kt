/*
 * Represents one registry in the services view, with its connection state created lazily and
 * discarded on refresh. On first use it builds an HTTP executor, a registry client and a
 * namespace-node holder, and closes them on refresh or when its coroutine scope ends. getServices
 * picks the children to show: a Failed node once an error is recorded, a Loading node while
 * namespaces load in the background, and otherwise the loaded namespace nodes. Background loading
 * stores failures in myExecutionException and then publishes a reset event, so the view asks for
 * services again.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.DockerRegistryServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceEventListener.ServiceEvent
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.util.concurrency.SynchronizedClearableLazy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * Represents the registry node in the UI, e.g. docker.io
 */
@ApiStatus.Experimental
class DockerRegistryRoot(
  override val configuration: DockerRegistryConfiguration,
  registry: (HttpRequestExecutor) -> DockerRegistry,
) : DockerRegistryNodeBase(), ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerRegistryRoot>, ServiceViewLazyContributor {
  /**
   * Supervisor scope, so a failing child job does not cancel the scope itself or other jobs in it.
   */
  private val myScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = true)

  /**
   * Built on the first read of value; after refresh drops it, the next read creates a new
   * executor, registry client and holder.
   */
  private val myContext = SynchronizedClearableLazy {
    val executor = HttpRequestExecutor()
    val registryInstance = registry(executor)
    val namespaceNodesHolder = NamespaceNodesHolder(registryInstance, myScope, configuration)
    DockerRegistryRootContext(executor, registryInstance, namespaceNodesHolder)
  }

  /**
   * Volatile because coroutines in myScope write it while getServices reads it on the caller's
   * thread.
   */
  @Volatile
  internal var myExecutionException: Throwable? = null

  init {
    // Runs however the scope ends, including the cancel in disconnect, so the context is closed.
    myScope.coroutineContext.job.invokeOnCompletion(this::onScopeCompleted)
  }

  override val label: String
    get() = configuration.name

  suspend fun checkCredentials(userData: DockerRegistry.Userdata) {
    myContext.value.registry.checkCredentials(userData)
  }

  override fun compareTo(other: DockerRegistryNodeBase) = label.compareTo(other.label)

  suspend fun getNamespaceNodes(): List<DockerNamespaceNode> = myContext.value.namespaceNodesHolder.getNamespaceNodes()

  fun refresh() {
    myExecutionException = null
    // Close before drop, because drop discards the only reference to the old context.
    myContext.valueIfInitialized?.close()
    myContext.drop()
    refreshView()
  }

  fun disconnect() {
    myScope.cancel()
  }

   // -------------- service view contributor methods ----------------------- //
  override fun getServices(project: Project): List<DockerRegistryNodeBase> {
    val executionException = myExecutionException
    if (executionException != null)
      return listOf(Failed(executionException, configuration))

    // Reading value here rebuilds the context if refresh dropped it, so a refreshed registry
    // starts out loading again.
    val loading = myContext.value.namespaceNodesHolder.isLoading
    if (loading) {
      myScope.launch {
        try {
          withBackgroundProgress(project, DockerBundle.message("progress.title.loading.namespaces.for", label), true) {
            withRawProgressReporter {
              try {
                getNamespaceNodes()
              }
              catch (t: Throwable) {
                // A cancellation caught here is not stored, but refreshView below still runs.
                if (t !is CancellationException)
                  myExecutionException = t
              }

              refreshView()
            }
          }
        }
        catch (t: CancellationException) {
          // Storing the cancellation makes the next getServices return a Failed node instead of
          // starting another load.
          myExecutionException = t
          refreshView()
        }
      }
      // Returned at once; the launched job calls refreshView when done, and the next getServices
      // then takes the Failed or loaded branch.
      return listOf<DockerRegistryNodeBase>(Loading(configuration))
    } else {
      // Namespaces are already loaded here; running in myScope's context ties this blocking call
      // to the scope, so disconnect cancels it.
      return runBlockingCancellable {
        withContext(myScope.coroutineContext) {
          getNamespaceNodes()
        }
      }
    }
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    val config = this.asService().configuration
    val presentation = PresentationData(label, config.address,
                                        DockerIcons.DockerRegistry, null)
    // Removing the registry goes through the manager using the configuration captured here.
    val removeRegistry = Runnable { DockerRegistryManager.getInstance().removeRegistry(config) }
    return object: DockerRegistryServiceViewDescriptor() {
      override fun getRemover(): Runnable = removeRegistry

      override fun getPresentation() = presentation
    }
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase) = service.getNodeViewDescriptor(project)
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = SimpleServiceViewDescriptor("Registry", null)
  override fun asService() = this

  /**
   * Equality uses the configuration and the label derived from its name, matching hashCode below.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerRegistryRoot) return false

    if (configuration != other.configuration) return false
    if (label != other.label) return false

    return true
  }

  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }

  // mark the whole registry as invalid, as a reaction on the current state
  internal fun refreshView() {
    // The reset event names the contributor class, so the view rebuilds its registry tree by
    // calling getServices again.
    val bus = ApplicationManager.getApplication().messageBus
    bus.syncPublisher(ServiceEventListener.TOPIC).handle(ServiceEvent.createResetEvent(DockerRegistryServiceViewContributor::class.java))
  }

  /**
   * The completion cause is ignored; the context is closed after normal completion, failure or
   * cancellation alike.
   */
  private fun onScopeCompleted(throwable: Throwable?) {
    myContext.valueIfInitialized?.close()
  }
}
