/*
 * Icon component that passes the same icon to both base icon slots and carries a tooltip,
 * right-alignment flag and callback.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.ui.roots.ScalableIconComponent
import org.jetbrains.annotations.Nls
import javax.swing.Icon

internal class MyIconActionComponent(
  val icon: Icon,
  @Nls private val tooltip: String,
  val pushToRight: Boolean,
  val action: () -> Unit,
): ScalableIconComponent(icon, icon) {
  init {
    toolTipText = tooltip
  }
}
