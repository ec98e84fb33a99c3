/*
 * Lists the volumes of a volumes group as a scrollable list in one dashboard tab. Each row has the
 * volume's status icon and a link that selects the volume. When containers are attached, the row
 * adds an arrow followed by comma-separated container links, and the tooltip names the volume and
 * those containers. The provider owns one list model, which the tab's onRefreshTab clears and
 * refills from the group's children.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

internal class DockerVolumesGroupDetailsProvider(
  private val runtime: DockerGroupRuntime.VolumesGroup
) : DockerRuntimeDetailsProvider {
  private val myModel = DefaultListModel<DockerVolumeRuntime>()

  private fun getMyVolumes() = runtime.children

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(
      object : DockerAbstractDashboardTab<DockerGroupRuntime.VolumesGroup>(tabManager, runtime) {
        override fun createScaffold() =
          Scaffold {
            scrollableSegment {
              segment(myModel) {
                cellRenderer = { volume ->
                  icon = volume.status.icon
                  append(volume.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) {
                    volume.select()
                  }
                  val containers = volume.attachedContainers.orEmpty()
                  val containersString = containers.joinToString(", ") { it.presentableName }
                  toolTipText = DockerBundle.message("DockerVolumesGroupDetailsProvider.node.tooltip", volume.presentableName, containersString)
                  if (containers.isNotEmpty()) {
                    // Only volumes with at least one attached container get the arrow part.
                    // orEmpty treats a null container list as empty, so such a row shows just the
                    // volume link.
                    appendSpace()
                    append("←", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    appendSpace()
                    containers.forEachIndexed { index, container ->
                      append(container.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) {
                        container.select()
                      }
                      // A separator follows every container except the last. For A, B, C, indices
                      // 0 and 1 add ", " and index 2 (size - 1) does not, giving "A, B, C".
                      if (index != containers.size - 1) {
                        append(", ")
                      }
                    }
                  }
                }
              }
            }
          }

        override fun onRefreshTab(selected: Boolean) {
          myModel.clear()
          myModel.addAll(getMyVolumes())
        }
      }
    )
  }
}
