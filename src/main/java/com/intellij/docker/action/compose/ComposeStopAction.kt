/*
 * Stops the selected compose services, one call per service, through the shared base action.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.isAnyContainerRunning
import com.intellij.remoteServer.util.ServerRuntimeException

class ComposeStopAction : ComposeServiceActionBase(isMultipleActionsEnabled = true) {
  @Throws(ServerRuntimeException::class)
  override suspend fun doActionPerformed(serviceRuntime: ComposeServiceRuntime) {
    serviceRuntime.stopService()
  }

  override fun isEnabled(serviceRuntime: ComposeServiceRuntime): Boolean {
    // Enabled only while at least one container of the service is running; with several services
    // selected, this must hold for each of them.
    return super.isEnabled(serviceRuntime) && serviceRuntime.isAnyContainerRunning()
  }
}
