/*
 * Shows every registered language runtime type in a combo box by its display name, and reports the
 * selection typed as a runtime type or null.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JComboBox

internal class LanguageRuntimeTypeCombo : JComboBox<LanguageRuntimeType<*>>() {
  init {
    val allLanguages: List<LanguageRuntimeType<*>> = LanguageRuntimeType.EXTENSION_NAME.extensionList
    this.model = CollectionComboBoxModel(allLanguages)
    this.renderer = SimpleListCellRenderer.create("") { type: LanguageRuntimeType<*> -> type.displayName }
  }

  override fun getSelectedItem(): LanguageRuntimeType<*>? {
    // Yields null when nothing is selected or when the selected item is not a runtime type.
    return super.getSelectedItem() as? LanguageRuntimeType<*>
  }
}
