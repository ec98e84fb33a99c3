/*
 * Finds the nested Swing component of a list cell's rendered component under a mouse event, by
 * temporarily mounting the renderer at the cell's bounds and hit-testing it.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.components.JBList

import java.awt.Component
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.SwingUtilities

fun <T> JBList<T>.getDeepestRendererComponentByEvent(
  rendererComponent: Component,
  index: Int,
  e: MouseEvent
): JComponent? {
  val nodeBounds = getCellBounds(index, index)
  // Renderer components are not list children, so it is mounted and laid out for point conversion
  // and hit-testing, then removed.
  add(rendererComponent)
  rendererComponent.setBounds(
    if (nodeBounds.width > 0) nodeBounds.x + 1 else nodeBounds.x,
    nodeBounds.y,
    if (nodeBounds.width > 0) nodeBounds.width - 1 else nodeBounds.width,
    nodeBounds.height
  )
  rendererComponent.validate()

  val componentPoint = SwingUtilities.convertPoint(e.component, e.point, rendererComponent)
  val activeComponent = SwingUtilities.getDeepestComponentAt(rendererComponent, componentPoint.x, componentPoint.y)
  remove(rendererComponent)
  return activeComponent as? JComponent
}

fun <T> JBList<T>.getElementUnderMouse(e: MouseEvent): JComponent? {
  val index = locationToIndex(e.point)

  // JList returns -1 only for an empty list; points below the last row map to the nearest cell.
  if (index == -1) return null
  val isSelected = selectedIndex == index
  val rendererComponent = (cellRenderer.getListCellRendererComponent(
    this, model.getElementAt(index), index, isSelected, false
  ))
  return getDeepestRendererComponentByEvent(rendererComponent!!, index, e)
}
