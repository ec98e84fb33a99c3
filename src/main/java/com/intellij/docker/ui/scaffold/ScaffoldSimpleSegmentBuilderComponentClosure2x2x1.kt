/*
 * Listener that calls the builder's resize on the stored panel each time a component it is
 * registered on changes size.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.ui.DialogPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

internal class ScaffoldSimpleSegmentBuilderComponentClosure2x2x1(
  private val builder: ScaffoldSimpleSegmentBuilder,
  private val panel: DialogPanel,
) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent?) {
    builder.resize(panel)
  }
}
