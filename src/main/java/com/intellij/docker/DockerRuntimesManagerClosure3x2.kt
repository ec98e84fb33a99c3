/*
 * Flow collector that runs each emitted presentation refresh action's block immediately, in
 * emission order.
 */
package com.intellij.docker

import kotlinx.coroutines.flow.FlowCollector

internal object DockerRuntimesManagerClosure3x2 : FlowCollector<PresentationRefreshAction> {
  override suspend fun emit(value: PresentationRefreshAction) {
    value.block()
  }
}
