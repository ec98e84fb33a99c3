/*
 * Represents one registry repository as an expandable services-view node whose children are its
 * tags. Tags come from repository.getTags inside a suspending lazy in the given scope, so the
 * request runs once and later expansions reuse the list. getServices waits on that load through
 * tryGetNodesWithProgress, whose progress title names the repository. getServiceDescriptor hands
 * presentation back to each child node. Equality and hashing use configuration, repository and
 * label.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.details.DockerLogsPanel
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerRepositoryNode(
  override val configuration: DockerRegistryConfiguration,
  val repository: DockerRegistry.Repository,
  private val scope: CoroutineScope
) : DockerRegistryNodeBase(),
    ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerRepositoryNode>,
    ServiceViewLazyContributor,
    DockerRegistryNodeWithLogging {

  override val label: String = repository.label

  /**
   * This holds the raw tag models, not nodes, so getTagNodes builds new DockerRegistryTagNode
   * objects on every call. These still equal the earlier nodes because tag-node equality compares
   * values.
   */
  private val myTags: SuspendingLazy<List<DockerRegistry.Tag>> =
    scope.suspendingLazy { repository.getTags() }

  @get:ApiStatus.Internal
  override val panel: DockerLogsPanel by lazy { DockerLogsPanel() }

  /**
   * runBlockingCancellable lets the synchronous contributor API wait on the suspending tag load
   * while still responding to cancellation.
   */
  override fun getServices(project: Project): List<DockerRegistryNodeBase> =
    runBlockingCancellable {
      tryGetNodesWithProgress(
        configuration,
        scope.coroutineContext,
        project,
        DockerBundle.message("progress.title.loading.tags.for", label)
      ) {
        getTagNodes()
      }
    }

  suspend fun getTagNodes(): List<DockerRegistryTagNode> =
    myTags.getValue().map { DockerRegistryTagNode(configuration, it) }

  /**
   * Each child builds its own descriptor, so a tag row shows the tag icon and that tag's logs
   * panel rather than this repository's.
   */
  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase): ServiceViewDescriptor {
    return service.getNodeViewDescriptor(project)
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    val presentation = PresentationData(label, null, DockerIcons.SingleImage, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getContentComponent(): JPanel = panel.mainPanel

      override fun getPresentation(): PresentationData = presentation
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor =
    SimpleServiceViewDescriptor("Repository", null)

  /**
   * The node is its own service object, so the value handed out compares by the equals and
   * hashCode below.
   */
  override fun asService(): DockerRepositoryNode = this

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerRepositoryNode) return false

    if (configuration != other.configuration) return false
    if (repository != other.repository) return false
    if (label != other.label) return false

    return true
  }

  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + repository.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }
}
