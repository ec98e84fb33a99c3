package com.intellij.docker.runtimes

import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData

/**
 * Something shown as a node of the Services tree.
 */
interface Presentable {
  val presentableName: String

  fun getNodePresentation(state: ServiceViewItemState): PresentationData
}
