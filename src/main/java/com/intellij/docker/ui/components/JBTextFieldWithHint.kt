package com.intellij.docker.ui.components

import com.intellij.docker.ui.utils.paintHint
import com.intellij.ui.components.JBTextField
import java.awt.Graphics

/**
 * A text field that paints a grey [hint] at its right edge, e.g. the version of the chosen tool.
 */
open class JBTextFieldWithHint(columns: Int = 0) : JBTextField(columns) {
  var hint: String = ""

  final override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (hint.isNotEmpty()) {
      paintHint(g, this, hint.toCharArray())
    }
    doPaintComponent(g)
  }

  /**
   * Paints over the field after the text and the hint.
   */
  protected open fun doPaintComponent(g: Graphics) {}
}
