/*
 * Checks through runHost, against the local Docker socket, that the Services view's toolbar, popup
 * and filter groups hold the expected action ids, and that each container action is registered.
 * group connects to the local connection and asks the host about one action at one tree node. It
 * then keeps the group's member list, which is the rest of the line after "[host] <id> is a group:
 * ".
 */
package com.intellij.docker.view

import com.intellij.docker.runHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The action ids that the Services tree's menus and details use are registered, each in the group the menus show. */
class ServicesViewMenusTest {
  private fun group(id: String, node: String): String {
    val out = runHost("add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", "action", id, node).text
    // If the marker is missing, substringAfter returns the whole output, so the first line of any
    // error fails the contains checks and becomes the failure message.
    return out.substringAfter("[host] $id is a group: ").lineSequence().first()
  }

  @Test
  fun containerActionsInTheToolbarGroup() {
    val toolbar = group("Docker.RemoteServersViewToolbar", "local/Containers")
    assertTrue(toolbar.contains("Docker.RemoteServers.ContainerActions"), toolbar)
    // registered lists each action as "action <id>:", and the colon stops an id from matching as
    // the prefix of a longer one.
    val text = runHost("registered").text
    for (id in listOf("StartContainer", "StopContainer", "RestartContainer", "PauseContainer", "UnpauseContainer", "CreateTerminal",
                      "AttachToContainer", "ShowContainerFiles", "ShowContainerProcesses", "SelectContainerImage", "CommitContainer")) {
      assertTrue(text.contains("action Docker.RemoteServers.$id:"), id)
    }
  }

  @Test
  fun popupGroupHoldsImageNetworkAndVolumeActions() {
    val popup = group("Docker.RemoteServersViewPopup", "local/Images")
    for (id in listOf("InspectContainerOrImage", "Prune", "CreateContainer", "ShowImageLayers", "CopyImageId", "TransferImage", "DeleteImage",
                      "CreateNetwork", "DeleteNetwork", "CreateVolume", "DeleteVolume")) {
      assertTrue(popup.contains("Docker.RemoteServers.$id"), "$id not in $popup")
    }
  }

  @Test
  fun filterGroupHoldsTheToggles() {
    val filter = group("Docker.RemoteServers.Filter", "local")
    assertTrue(filter.contains("Docker.RemoteServers.FilterStoppedContainers") && filter.contains("Docker.RemoteServers.FilterUntaggedImages"), filter)
  }
}
