/*
 * Drives the hover and click behaviour of lists drawn by ScaffoldCellRenderer. Mouse moves store
 * the hovered row and list in the shared model and repaint, so the renderer shows action icons on
 * that row. Clicks run the action of the icon component under the pointer.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.getElementUnderMouse
import com.intellij.docker.ui.utils.withBackground
import com.intellij.ui.ClickListener
import com.intellij.ui.components.JBList
import com.intellij.util.ui.UIUtil
import java.awt.Cursor
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.JPanel
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

internal fun <T> JBList<T>.installIconActionMouseListener(model: ScaffoldListHoveredModel) {
  addMouseMotionListener(object : MouseMotionAdapter() {
    override fun mouseMoved(e: MouseEvent) {
      val list = this@installIconActionMouseListener
      val index = this@installIconActionMouseListener.locationToIndex(e.point)
      val elementUnderMouse = list.getElementUnderMouse(e)
      if (elementUnderMouse is MyIconActionComponent) {
        list.putClientProperty("ToolTipText", elementUnderMouse.toolTipText)
        UIUtil.setCursor(list, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
      }
      else {
        list.putClientProperty("ToolTipText", elementUnderMouse?.toolTipText)
      }

      // locationToIndex returns the nearest row even below the last one, and -1 when the list is
      // empty.
      model.index = index
      val prevList = model.list
      // When the hover moves to another list that shares this model, the old list is repainted so
      // that its icons disappear.
      if (prevList != list) {
        prevList?.repaint()
      }
      model.list = list
      list.repaint()
    }
  })
  object : ClickListener() {
    override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
      val list = this@installIconActionMouseListener
      val elementUnderMouse = list.getElementUnderMouse(e)
      if (elementUnderMouse is MyIconActionComponent) {
        elementUnderMouse.action.invoke()
        // True marks the click as handled; false leaves it to other handlers.
        return true
      }
      return false
    }
  }.installOn(this)
}

/**
 * Builds the same zero-inset, gridless, tree-background MigLayout panel that the renderer builds
 * inline, then applies setup.
 */
private inline fun myPanel(setup: JPanel.() -> Unit): JPanel = (JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground())).apply(setup)
