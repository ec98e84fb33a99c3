/*
 * Represents one registry namespace as a Services-view node whose children are that namespace's
 * repositories. The repository list is fetched through a suspending lazy value that runs in the
 * node's scope. Both the blocking getServices path and the CompletableFuture path go through
 * getRepositoryNodes, which wraps that list in new DockerRepositoryNode objects. Each child shares
 * this node's configuration and scope. Equality and hashing use configuration, namespace and
 * label.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

/**
 * Represents a namespace node in the Docker Registry view.
 */
@ApiStatus.Experimental
class DockerNamespaceNode(
  override val configuration: DockerRegistryConfiguration,
  val namespace: DockerRegistry.Namespace,
  private val scope: CoroutineScope,
) : DockerRegistryNodeBase(), ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerNamespaceNode>, ServiceViewLazyContributor {
  override val label: String = namespace.label
  // Cached result of namespace.getRepositories()
  private val myRepositories: SuspendingLazy<List<DockerRegistry.Repository>> = scope.suspendingLazy {
    namespace.getRepositories()
  }

  /**
   * Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha" because uppercase letters
   * come first.
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int {
    return label.compareTo(other.label)
  }

  /**
   * Blocks the calling thread, cancellably, while the repositories load under a progress title
   * naming this namespace.
   */
  override fun getServices(project: Project): List<DockerRegistryNodeBase> = runBlockingCancellable {
    val progressLabel = DockerBundle.message("progress.title.loading.repositories.for", label)
    tryGetNodesWithProgress(configuration, scope.coroutineContext, project, progressLabel) {
      getRepositoryNodes()
    }
  }

  suspend fun getRepositoryNodes(): List<DockerRepositoryNode> {
    // Builds new child nodes on every call, but reuses the list that was already loaded.
    return myRepositories.getValue().map { DockerRepositoryNode(configuration = configuration, repository = it, scope = scope) }
  }

  fun getRepositoryNodesPromise(): CompletableFuture<List<DockerRepositoryNode>> {
    // Runs the same load on the shared Docker main scope and exposes it as a future for callers
    // that cannot suspend.
    return DockerMainCoroutineScopeHolder.getInstance().future { getRepositoryNodes() }
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    // The presentation is built once here, and the descriptor returns that same object each time.
    val presentation = PresentationData(label, null, AllIcons.Debugger.Frame, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getPresentation(): PresentationData {
        return presentation
      }
    }
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase): ServiceViewDescriptor {
    // Each child node supplies its own descriptor.
    return service.getNodeViewDescriptor(project)
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return SimpleServiceViewDescriptor("Namespace", null)
  }

  override fun asService(): DockerNamespaceNode {
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerNamespaceNode) return false

    if (configuration != other.configuration) return false
    if (namespace != other.namespace) return false
    if (label != other.label) return false

    return true
  }

  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + namespace.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }
}
