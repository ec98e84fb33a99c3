/*
 * Builds the details tab for a Docker network with three list segments: connected containers,
 * labels and IPAM configuration. createScaffold binds each list model to its header and renderer.
 * onRefreshTab refills those same three models from the runtime's current network data, so the
 * models are the state the two methods share. Container rows can open the container or disconnect
 * it, and the header can connect another container through a dialog.
 */
package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.action.networks.showConnectNetworkDialogAndGetResult
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.ui.utils.refreshIfNeeded
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes

import javax.swing.DefaultListModel

class DockerNetworkDashboardTab(tabManager: DockerTabManager, runtime: DockerNetworkRuntime) :
  DockerAbstractDashboardTab<DockerNetworkRuntime>(tabManager, runtime) {

  /**
   * Rows of the containers segment; only containers matched to a known runtime are listed.
   */
  private val myContainersModel = DefaultListModel<ContainerCell>()
  private val myLabelsModel = DefaultListModel<Pair<String, String>>()
  private val myIpamModel = DefaultListModel<Network.Ipam.Config>()

  override fun createScaffold(): Scaffold {
    return Scaffold {
      segment(myContainersModel) {
        textFragment {
          append(DockerBundle.message("DockerNetworkDetails.ContainersEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
          appendStandardAddAction {
            // A null dialog result skips the connect; otherwise the connect runs asynchronously
            // and a failure is shown as a notification on the EDT.
            showConnectNetworkDialogAndGetResult(project, runtime.context, runtime.network)?.let {
              runtime.connectContainer(it).exceptionallyAsyncOnEdt { th -> dockerErrorNotification(th) }
            }
          }
        }
        // A leading slash is stripped from the container name, a missing name shows <unknown>, and
        // clicking the name selects the container; the address is IPv4, falling back to IPv6.
        cellRenderer = { cell: ContainerCell ->
          icon = cell.container.status.icon
          append(cell.container.containerName?.removePrefix("/") ?: "<unknown>", SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            cell.container.select()
          }
          append("  ")
          append(cell.config.ipv4Address ?: cell.config.ipv6Address, SimpleTextAttributes.GRAYED_ATTRIBUTES)
          action(AllIcons.Actions.Cancel, DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.disconnect")) {
            // Disconnects this container from the network by its id.
            runtime.disconnectContainer(cell.container.id)
          }
        }
      }

      segment(myLabelsModel) {
        textFragment { append(DockerBundle.message("DockerRuntimeLabelsTab.tab.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES) }
        // Each label pair is destructured into key and value, and both pass through asNlsSafe
        // before display.
        cellRenderer = { (label, value) ->
          append(label.asNlsSafe())
          append(" = ")
          append(value.asNlsSafe(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
      }

      segment(myIpamModel) {
        textFragment { append(DockerBundle.message("DockerNetworkDetails.IpamPropertiesEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES) }
        // The driver line belongs to the segment header, so it appears once rather than once per
        // IPAM entry.
        textFragment {
          append("${DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.driver")}:", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          append(" ${runtime.network.driver}", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        // Only non-null fields are printed, so an entry with just a subnet renders as the subnet
        // label, its value and trailing spacing.
        cellRenderer = {
          if (it.subnet != null) {
            append("${DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.subnet")}:", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(" ${it.subnet}")
            append("   ")
          }

          if (it.gateway != null) {
            append("${DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.gateway")}:", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(" ${it.gateway}")
            append("   ")
          }

          if (it.ipRange != null) {
            append("${DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.ip.range")}:", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(" ${it.ipRange}")
            append("   ")
          }

          if (it.networkID != null) {
            append("${DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.network")}:", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(" ${it.networkID}")
          }
        }
      }
    }
  }

  /**
   * The selected flag is not used; every model is rebuilt from runtime.network.
   */
  override fun onRefreshTab(selected: Boolean) {
    // toList turns the label map into key/value pairs; a null map or config list yields an empty
    // set.
    val labels = runtime.network.labels?.toList()?.toSet().orEmpty()
    val ipam = runtime.network.ipam?.config?.toSet().orEmpty()
    // A container id is kept only if some runtime across all four maps is a
    // DockerApplicationRuntime with that id; otherwise the entry is dropped.
    val containers = runtime.network.containers?.asSequence()?.mapNotNull { (containerID, containerConfig) ->
      // look the container up among all known runtimes of this context
      val runtimesManager = runtime.context.runtimesManager
      (runtimesManager.containers.values + runtimesManager.images.values + runtimesManager.networks.values + runtimesManager.volumes.values)
                .filterIsInstance<DockerApplicationRuntime>()
                .find { it.id == containerID }
                ?.let { ContainerCell(it, containerConfig) }
    }?.toSet().orEmpty()
    myContainersModel.refreshIfNeeded(containers)
    myIpamModel.refreshIfNeeded(ipam)
    myLabelsModel.refreshIfNeeded(labels)
  }
}
