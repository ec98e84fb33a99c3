/*
 * A border with zero insets that hands all painting to
 * FragmentedDialogCommandlineBuilder.paintCmdBorder. It passes along the stored next function and
 * whether the component has focus.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.util.ui.JBEmptyBorder
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent

class FragmentedDialogCommandlineBuilderCompanionWithCmdBorderClosure internal constructor(
  private val next: (JComponent) -> JComponent
) : JBEmptyBorder(0, 0, 0, 0) {

  override fun paintBorder(c: Component, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
    // For any other component or graphics type, nothing is painted.
    if (c is JComponent && g is Graphics2D) {
      FragmentedDialogCommandlineBuilder.paintCmdBorder(
        field = c,
        g2 = g,
        x = x,
        y = y,
        width = width,
        height = height,
        active = c.hasFocus(),
        next = next
      )
    }
  }
}
