package com.intellij.docker.ui.components

import com.intellij.ui.CollectionComboBoxModel

/**
 * A combo box model that reports its first item as selected while nothing is selected, so a filled
 * combo box never shows an empty choice.
 */
class FirstItemIfEmptySelectionComboBoxModel<T> : CollectionComboBoxModel<T>() {
  override fun getSelectedItem(): Any? = super.getSelectedItem() ?: items.firstOrNull()

  override fun getSelected(): T? = super.getSelected() ?: items.firstOrNull()
}
