/*
 * Paints a gray, antialiased hint, either text or an icon, near the right edge of a component and
 * centered vertically. The previous Graphics color and font are restored afterwards.
 */
@file:JvmName("DockerConfigurablesUtil")

package com.intellij.docker.ui.utils

import com.intellij.ui.JBColor
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus

fun paintHint(g: Graphics, component: Component, hint: CharArray) {
  val oldColor = g.color
  val oldFont = g.font
  try {
    g.color = JBColor.GRAY;
    (g as Graphics2D).setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    val metrics = g.fontMetrics
    // Right-aligns the text with a 6 px gap. abs keeps x non-negative when the text is too wide:
    // width 50 and text width 60 give abs(-16), which is 16.
    val x = Math.abs(component.width - metrics.charsWidth(hint, 0, hint.size) - 6)
    // Centers the line box, then adds the ascent because drawChars takes the baseline as y.
    val y = Math.abs(component.height - metrics.height) / 2 + metrics.ascent
    g.drawChars(hint, 0, hint.size, x, y);
  } finally {
    g.color = oldColor
    g.font = oldFont
  }
}

@ApiStatus.Internal
fun paintHintIcon(g: Graphics, component: Component, hintIcon: Icon) {
  val oldColor = g.color
  val oldFont = g.font
  try {
    g.color = JBColor.GRAY;
    (g as Graphics2D).setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    // Uses the same 6 px right inset as paintHint. The icon is centered without an ascent, because
    // paintIcon takes its top-left corner.
    val x = Math.abs(component.width - hintIcon.iconWidth - 6)
    val y = Math.abs(component.height - hintIcon.iconHeight) / 2
    hintIcon.paintIcon(component, g, x, y)
  } finally {
    g.color = oldColor
    g.font = oldFont
  }
}
