/*
 * Hover state shared by the renderer and the mouse listener; -1 and null mean nothing is hovered
 * yet.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.ui.components.JBList

class ScaffoldListHoveredModel {
  var index: Int = -1
  var list: JBList<*>? = null
}
