/*
 * Stacks components one per row in a GridBagLayout panel and keeps at most one of them visible. It
 * behaves like a card layout in which the hidden cards take no space.
 */
package com.intellij.docker.ui.utils

import com.intellij.util.ui.GridBag
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class ComplementaryCardPanel() {

  val panel = JPanel(GridBagLayout())
  val bag: GridBag = GridBag().setDefaultAnchor(0, GridBag.EAST).setDefaultWeightX(0, 1.0).setDefaultFill(GridBag.HORIZONTAL)
  val components: MutableList<JComponent> = mutableListOf()

  fun addCard(component: JComponent, visible: Boolean) {
    panel.add(component, bag.nextLine())
    components.add(component)
    if (visible) {
      components.forEach {
        it.isVisible = (it == component)
      }
    } else {
      component.isVisible = false
    }
    panel.revalidate()
    panel.repaint()
  }

  /**
   * Unlike addCard, this does not revalidate. Passing a component that was never added hides every
   * card.
   */
  fun show(component: JComponent) {
    components.forEach {
      it.isVisible = (it == component)
    }
  }
}
