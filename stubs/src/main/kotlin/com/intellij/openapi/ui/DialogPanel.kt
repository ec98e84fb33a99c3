// Stand-in for the IDE platform's DialogPanel: a Swing panel whose bound fields move values to and from their properties.
package com.intellij.openapi.ui

import java.awt.LayoutManager
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.border.Border

open class DialogPanel(layout: LayoutManager? = null) : JPanel() {
  val applyCallbacks: MutableList<() -> Unit> = mutableListOf()
  val resetCallbacks: MutableList<() -> Unit> = mutableListOf()
  val isModifiedCallbacks: MutableList<() -> Boolean> = mutableListOf()
  val validateCallbacks: MutableList<() -> ValidationInfo?> = mutableListOf()

  init {
    setLayout(layout ?: BoxLayout(this, BoxLayout.Y_AXIS))
  }

  open fun apply() {
    applyCallbacks.toList().forEach { it() }
  }

  open fun reset() {
    resetCallbacks.toList().forEach { it() }
  }

  open fun isModified(): Boolean = isModifiedCallbacks.any { it() }

  open fun validateAll(): List<ValidationInfo> = validateCallbacks.mapNotNull { it() }

  fun withBorder(border: Border?): DialogPanel = apply { this.border = border }
}
