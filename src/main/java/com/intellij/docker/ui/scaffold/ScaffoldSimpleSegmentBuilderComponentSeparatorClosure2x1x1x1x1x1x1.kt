/*
 * Separator that always asks for a 1 by 17 pixel preferred size, whatever its color and
 * orientation, ignoring UI scaling.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.ui.SeparatorComponent
import com.intellij.ui.SeparatorOrientation
import java.awt.Color
import java.awt.Dimension

internal class ScaffoldSimpleSegmentBuilderComponentSeparatorClosure2x1x1x1x1x1x1(color: Color, orientation: SeparatorOrientation) : SeparatorComponent(color, orientation) {
  override fun getPreferredSize(): Dimension {
    return Dimension(1, 17)
  }
}
