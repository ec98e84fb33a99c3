/*
 * Represents one Docker network in the runtime tree. It builds the service-view header from the
 * agent's network model and forwards delete, connect and disconnect requests to the agent network.
 * Networks named host, bridge or none count as predefined, which hides the remove button and makes
 * deleteNetwork fail without calling the agent. Deletion is wrapped in runStatusTransition with
 * the DELETING status, while connect and disconnect return the agent's futures unchanged. The
 * tooltip extension renders the network's id, driver, scope, internal and attachable flags as
 * HTML, and both header fragments share it.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.view.details.network.DockerNetworkRuntimeDetailsProvider
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.CompletableFuture

class DockerNetworkRuntimeImpl internal constructor(context: DockerRuntimeContext,
                                                    agentApplication: DockerAgentNetwork,
                                                    project: Project)
  : DockerNetworkRuntime(context, agentApplication, project) {

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerNetworkRuntimeDetailsProvider(this)

  /**
   * Every network reports the same fixed status, which is the network icon with empty text, built
   * once in the companion.
   */
  override fun doGetStatus(): DockerStatus = STATUS

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment = scaffold.segment {
    // The first fragment shows the name in bold, then a space and the id as shortened by
    // shortenDockerId in grey.
    textFragment { icon = DockerIcons.Network; append(network.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES); append(" " + shortenDockerId(network.id), SimpleTextAttributes.GRAYED_ATTRIBUTES); toolTipText = network.tooltipText }
    textFragment {
      // The second fragment shows whether IPv6 is on, using a commit icon or a close icon with the
      // matching localized message.
      if (network.enableIPv6) {
        icon = AllIcons.Actions.Commit; append(DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.ipv6.enabled"), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      } else {
        icon = AllIcons.Actions.CloseHovered; append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.ipv6.disabled"), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }; toolTipText = network.tooltipText
    }
    button(actionId = "Docker.RemoteServers.InspectContainerOrImage")
    // Predefined networks get no remove button, which matches the guard in deleteNetwork.
    if (!isPredefined) {
      button(icon = AllIcons.Actions.GC, name = DockerBundle.message("DockerAbstractDashboardTab.action.remove.hint"), actionId = "Docker.RemoteServers.DeleteNetwork")
    }
  }

  /**
   * For predefined networks this returns an already failed future, so the agent's deleteNetwork is
   * never invoked. Otherwise the agent's delete future is created first and then handed to
   * runStatusTransition with DELETING.
   */
  override fun deleteNetwork(): CompletableFuture<Unit> =
    if (isPredefined) CompletableFuture.failedFuture(IllegalStateException("Pre-defined network cannot be removed"))
    else runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteNetwork())

  override fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit> =
    agentApplication.connectContainer(containerId, config)

  override fun disconnectContainer(containerId: String): CompletableFuture<Unit> =
    agentApplication.disconnectContainer(containerId)

  /**
   * This is computed once at construction by an exact, case-sensitive name match, so "bridge" is
   * predefined but "Bridge" is not.
   */
  override val isPredefined: Boolean = listOf(HOST, BRIDGE, NONE).contains(agentApplication.network.name)

  companion object {
    private val STATUS = DockerStatus.create(DockerIcons.Network) { "" }
    @NlsSafe private const val HOST = "host"
    @NlsSafe private const val BRIDGE = "bridge"
    @NlsSafe private const val NONE = "none"
  }
}

/**
 * Builds an HTML tooltip with one bold localized label per field. trimIndent strips the literal's
 * shared indentation.
 */
internal val Network.tooltipText
  get() = """
    <html>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.id")}: </b>${id}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.driver")}: </b>${driver}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.scope")}: </b>${scope}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.internal")}: </b>${internal}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.attachable")}: </b>${isAttachable}<br/>
    </html>
  """.trimIndent()
