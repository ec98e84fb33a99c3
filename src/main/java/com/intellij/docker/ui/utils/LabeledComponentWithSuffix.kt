/*
 * Swing row showing a prefix label, the wrapped component and a greyed suffix label in a wrapping
 * flow with 10px horizontal and 2px vertical gaps. The prefix label targets the component and
 * carries the panel's anchor for cross-row alignment.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout

import java.awt.FlowLayout

import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.annotations.Nls

class LabeledComponentWithSuffix<Comp : JComponent>(
  val component: Comp, @Nls prefixLabel: String, @Nls suffixLabel: String
) : JPanel(WrapLayout(FlowLayout.LEADING, 10, 2)), PanelWithAnchor {
  private var myAnchor: JComponent? = null

  val label: JBLabel = JBLabel(prefixLabel)

  init {
    // Negative left border cancels the flow layout's leading 10px gap, so the prefix starts flush.
    border = JBUI.Borders.emptyLeft(-10)
    add(label.also {
      setAnchor(it)
      it.labelFor = component
    })
    add(component)
    add(JBLabel(suffixLabel).also { it.isEnabled = false })
  }

  override fun getAnchor(): JComponent? {
    return myAnchor
  }

  /**
   * Forwarding the anchor to the prefix label lets its width match the anchor component across
   * stacked rows.
   */
  override fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
    label.anchor = anchor
  }
}
