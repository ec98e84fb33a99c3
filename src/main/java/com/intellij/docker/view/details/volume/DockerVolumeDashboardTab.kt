/*
 * Dashboard tab for one volume that lists the containers the volume is attached to, and its labels
 * as key = value rows with the value in bold. Two list models back the scaffold's two segments.
 * onRefreshTab fills the labels once, on the first refresh, and updates the containers on every
 * refresh. Each container row shows a status icon and a link that selects that container when
 * clicked.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.agent.util.nullize
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

internal class DockerVolumeDashboardTab(tabManager: DockerTabManager, runtime: DockerVolumeRuntime) : DockerAbstractDashboardTab<DockerVolumeRuntime>(tabManager, runtime) {
  private val myContainersModel = DefaultListModel<DockerContainerRuntime>()
  /**
   * Each pair holds a label's key and value, rendered as key = value.
   */
  private val myLabelsModel = DefaultListModel<Pair<String, String>>()

  /**
   * Set on the first refresh so labels are added only once. The labels model is never cleared, so
   * adding on each refresh would repeat the rows. Volatile makes the new value visible to other
   * threads.
   */
  @Volatile
  private var myIsInitialized: Boolean = false

  override fun createScaffold() =
    Scaffold {
      segment(myContainersModel) {
        textFragment {
          append(DockerBundle.message("DockerNetworkDetails.ContainersEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        cellRenderer = { container ->
          icon = container.status.icon
          append(container.presentableName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            container.select()
          }
        }
      }
      segment(myLabelsModel) {
        textFragment {
          append(DockerBundle.message("DockerRuntimeLabelsTab.tab.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        cellRenderer = { label ->
          append(label.first.asNlsSafe())
          append(" = ")
          append(label.second.asNlsSafe(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
      }
    }

  override fun onRefreshTab(selected: Boolean) {
    if (!myIsInitialized) {
      myIsInitialized = true
      // Null labels give no rows. Each map entry becomes one pair, so a label env with value prod
      // is shown as env = prod.
      myLabelsModel.addAll(runtime.volume.labels?.toList() ?: emptyList())
    }
    refreshAttachedToContainer()
  }

  private fun refreshAttachedToContainer() {
    val attachedToNow = runtime.attachedContainers.nullize()
    when {
      // When nullize yields null, every container row is removed.
      attachedToNow == null -> myContainersModel.clear()
      !myContainersModel.contains(attachedToNow) -> {
        myContainersModel.clear()
        myContainersModel.addAll(attachedToNow)
      }
    }
  }
}
