package com.intellij.docker.registry

import com.intellij.ui.MutableCollectionComboBoxModel

/**
 * A combo box model that holds each element once: adding an element already present does nothing.
 */
internal class UniqueElementsComboBoxModel<T> : MutableCollectionComboBoxModel<T>() {
  override fun addItem(item: T) {
    if (!contains(item)) {
      super.addItem(item)
    }
  }
}
