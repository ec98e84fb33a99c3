/*
 * Shows a dashboard tab that lists every child of a containers group and renders each row as a
 * clickable container name, followed by an arrow and a clickable image name when an image is
 * known. The tab and the refresh step share one list model held by the provider. The scaffold's
 * segment reads from that model, and each refresh empties it and refills it from the group's
 * current children.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.image
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

/**
 * UI details provider for a containers group runtime object.
 */
internal class DockerContainersGroupDetailsProvider(private val runtime: DockerGroupRuntime.ContainersGroup) : DockerRuntimeDetailsProvider {
  /**
   * Returns a single tab. Its scaffold and its refresh override both work on myContainersModel, so
   * rows appear only after the first refresh fills the model.
   */
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(object : DockerAbstractDashboardTab<DockerGroupRuntime.ContainersGroup>(tabManager, runtime) {
      override fun createScaffold(): Scaffold {
        return Scaffold {
          scrollableSegment {
            segment(myContainersModel) {
              cellRenderer = { container ->
                val renderer = this
                renderer.icon = container.status.icon
                renderer.append(container.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES, Runnable { container.select() })

                // Show image references
                (container as DockerContainerRuntime).image?.let {
                  // The raw image name is used for the visible link text, and the escaped copy
                  // below is used only in the tooltip.
                  val imagePresentableName = it.presentableName
                  // Replaces '<' and '>' with HTML entities so the tooltip does not read them as
                  // markup, e.g. "a<b>" becomes "a&lt;b&gt;"; every other character passes through
                  // unchanged.
                  val safePresentableName = imagePresentableName.map { char: Char ->
                    when (char) {
                      '<' -> "&lt;"
                      '>' -> "&gt;"
                      else -> char
                    }
                  }.joinToString(separator = "")

                  // The tooltip is built from a bundle message using the container name and the
                  // escaped image name.
                  renderer.toolTipText = DockerBundle.message("DockerContainersGroupDetailsProvider.node.tooltip", container.presentableName, safePresentableName)
                  renderer.appendSpace()
                  // The grey arrow sits between the container name and the image it was created
                  // from.
                  renderer.append("←", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                  renderer.appendSpace()
                  // A click on this link runs select on the image, just as the container link runs
                  // select on the container.
                  renderer.append(imagePresentableName, SimpleTextAttributes.LINK_ATTRIBUTES, Runnable { it.select() })
                }
              }
            }
          }
        }
      }

      // Ignores the selected flag and rebuilds the list on every refresh; clearing first keeps
      // children from being listed twice.
      override fun onRefreshTab(selected: Boolean) {
        myContainersModel.clear()
        myContainersModel.addAll(getMyContainers())
      }
    })
  }

  /**
   * Read at each refresh, so the list follows the group's children as they are at that moment.
   */
  private fun getMyContainers() = runtime.children

  /**
   * Created once per provider and shared by the tab's renderer and its refresh.
   */
  private val myContainersModel = DefaultListModel<DockerApplicationRuntime>()
}
