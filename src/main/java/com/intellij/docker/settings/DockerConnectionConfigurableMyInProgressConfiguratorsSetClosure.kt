package com.intellij.docker.settings

import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet

import javax.swing.AbstractButton
import javax.swing.ButtonGroup

import kotlin.collections.firstOrNull

/**
 * A set of IDs (strings) of [DockerConnectionConfigurator]s whose [DockerConnectionConfigurator.createEditors] call
 * hasn't completed yet. Once it becomes empty, the progress icon is hidden and the first button is selected if none is.
 */
class DockerConnectionConfigurableMyInProgressConfiguratorsSetClosure(private val configurable: DockerConnectionConfigurable) : CopyOnWriteArraySet<String>() {
  /**
   * Once the last in-progress id is gone, the progress icon is hidden and the first button is
   * selected if none is. An already empty set does this again on every call.
   */
  override fun remove(element: String): Boolean {
    val remove: Boolean = super.remove(element)
    if (isEmpty()) {
      configurable.myProgressIconHolder.setVisible(false)
      val buttonGroup: ButtonGroup = configurable.myButtonsGroup
      val buttonsList: MutableList<AbstractButton?> = Collections.list(buttonGroup.getElements())
      // Assumes the group holds no null buttons.
      val noOneIsSelected: Boolean = buttonsList.none { n: AbstractButton? -> n!!.isSelected() }
      if (noOneIsSelected) {
        buttonsList.firstOrNull()?.isSelected = true
      }
    }
    return remove
  }
}
