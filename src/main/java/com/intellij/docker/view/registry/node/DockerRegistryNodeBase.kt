/*
 * Represents nodes of a Docker registry tree in the service view, each tied to a registry
 * configuration and comparable by its display label. Two built-in kinds cover transient states: a
 * grayed placeholder with a spinning icon while content loads, and an error node whose content
 * panel shows the exception message as empty text. The protected helper runs a loader in the given
 * coroutine context under a cancellable background progress. It returns the loader's nodes, an
 * empty list when cancelled, or a single error node on any other exception.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class DockerRegistryNodeBase : Comparable<DockerRegistryNodeBase> {
  class Loading(override val configuration: DockerRegistryConfiguration) : DockerRegistryNodeBase() {
    override val label: String = DockerBundle.message("Loading.label")

    override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
      val presentation = PresentationData().also {
        it.addText(label, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
        it.setIcon(AnimatedIcon.Default.INSTANCE)
      }
      return ServiceViewDescriptor { presentation }
    }
  }

  abstract val label: String

  abstract val configuration: DockerRegistryConfiguration

  /**
   * Ordering uses the label alone, so two nodes with equal labels compare as 0 whatever their
   * configuration.
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int = label.compareTo(other.label)

  abstract fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor

  class Failed(
    private val ex: Throwable,
    override val configuration: DockerRegistryConfiguration,
  ) : DockerRegistryNodeBase() {
    override val label: String = DockerBundle.message("DockerRegistryServiceViewContributor.error.node.label")

    override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
      val presentation = PresentationData(label, null, AllIcons.Ide.FatalError, null)
      // If the exception has no message, the throwable itself is passed as the format argument.
      val panel = JBPanelWithEmptyText().withEmptyText(
        DockerBundle.message(
          "DockerRegistryServiceViewContributor.registryNode.statusText",
          ex.message ?: ex
        )
      )
      return object : DockerRegistryServiceViewDescriptor() {
        override fun getPresentation(): PresentationData = presentation

        override fun getContentComponent(): JBPanelWithEmptyText = panel
      }
    }
  }

  companion object {
    private val logger = Logger.getInstance(DockerRegistryNodeBase::class.java)

    /**
     * The cancellation catch must stay above the general Exception catch, since
     * CancellationException extends IllegalStateException. If the order were swapped, a cancelled
     * load would be logged and shown as a Failed node instead of an empty list.
     */
    @JvmStatic
    protected suspend fun <T : DockerRegistryNodeBase> tryGetNodesWithProgress(
      registry: DockerRegistryConfiguration,
      context: CoroutineContext,
      project: Project,
      title: String,
      block: suspend () -> List<T>,
    ): List<DockerRegistryNodeBase> = try {
      withContext(context) {
        withBackgroundProgress(project, title, cancellable = true) {
          withRawProgressReporter {
            block()
          }
        }
      }
    }
    catch (e: CancellationException) {
      // a cancelled load shows no nodes
      emptyList()
    }
    catch (e: Exception) {
      logger.warn(e)
      listOf(Failed(e, registry))
    }
  }
}
