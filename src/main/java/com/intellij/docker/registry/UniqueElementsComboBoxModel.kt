package com.intellij.docker.registry

import com.intellij.ui.MutableCollectionComboBoxModel

/**
 * A combo box model that holds each element once: adding an element already present does nothing.
 * As with DefaultComboBoxModel.addElement, an element added while nothing is selected becomes the
 * selection (the push dialog keeps only the selected tag when the repository changes).
 */
internal class UniqueElementsComboBoxModel<T> : MutableCollectionComboBoxModel<T>() {
  override fun addItem(item: T) {
    if (!contains(item)) {
      super.addItem(item)
      if (selectedItem == null) selectedItem = item
    }
  }
}
