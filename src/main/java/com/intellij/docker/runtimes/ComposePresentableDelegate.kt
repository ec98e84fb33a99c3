/*
 * Builds the service-view tree node for a Docker runtime from its status: icon, name, tooltip and
 * a location string taken from the status description.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeStatus
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData

class ComposePresentableDelegate(private val runtime: DockerRuntime) : Presentable {
  override val presentableName: String
    get() = runtime.presentableName

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData {
    return PresentationData().apply {
      val composeStatus = (runtime.status as? DockerComposeStatus)?.status
      setIcon(runtime.status.icon)
      setPresentableText(runtime.presentableName)
      setTooltip(runtime.status.text.get())

      runtime.status.description?.let {
        // With a compose status of HEALTHY or UNHEALTHY, an expanded node drops the description,
        // while collapsed nodes and other statuses show it. With no description, the location
        // string is never set.
        if ((composeStatus == ComposeServiceStatus.HEALTHY || composeStatus == ComposeServiceStatus.UNHEALTHY) && state.expanded) {
          setLocationString(null)
        }
        else {
          setLocationString(it.get())
        }
      }
    }
  }
}
