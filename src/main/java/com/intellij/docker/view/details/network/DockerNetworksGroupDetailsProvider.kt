/*
 * Lists the networks of a networks group as a scrollable list in a single dashboard tab. Each row
 * shows the network's status icon and a link-styled name that selects that network when clicked.
 * The provider owns one list model. The tab's scaffold renders from that model, and onRefreshTab
 * refills it from the group's current children, so rows change only when a refresh runs.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

internal class DockerNetworksGroupDetailsProvider(
  private val runtime: DockerGroupRuntime.NetworksGroup
) : DockerRuntimeDetailsProvider {
  /**
   * This model is created once per provider and read by the tab's scaffold, so every tab this
   * provider returns shows the same rows.
   */
  private val myModel = DefaultListModel<DockerNetworkRuntime>()

  private fun getMyNetworks() = runtime.children

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(
      object : DockerAbstractDashboardTab<DockerGroupRuntime.NetworksGroup>(tabManager, runtime) {
        override fun createScaffold() =
          Scaffold {
            scrollableSegment {
              segment(myModel) {
                cellRenderer = { network ->
                  icon = network.status.icon
                  append(network.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) {
                    network.select()
                  }
                }
              }
            }
          }

        override fun onRefreshTab(selected: Boolean) {
          // Clearing before adding replaces the whole list, so networks that left the group
          // disappear and none are listed twice. The selected flag plays no part.
          myModel.clear()
          myModel.addAll(getMyNetworks())
        }
      }
    )
  }
}
