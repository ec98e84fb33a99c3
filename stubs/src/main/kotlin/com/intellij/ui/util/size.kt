// Stand-in for the IDE platform's component size helpers in ui.util: the minimum width of a component.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.minimumWidth: Int
  get() = minimumSize.width
  set(value) {
    minimumSize = Dimension(value, minimumSize.height)
  }
