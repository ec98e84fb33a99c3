/*
 * Adds a labelled form row that holds a runtime-type combo bound both ways to the given property,
 * then selects the first runtime when the list is not empty.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel

fun Panel.addLanguageRow(prop: MutableProperty<LanguageRuntimeType<*>?>) {
  row(DockerBundle.message("DockerTargetConfigurable.language.runtime.label")) {
    val languageCombo: LanguageRuntimeTypeCombo = LanguageRuntimeTypeCombo()
    cell(languageCombo)
      .bind(
        { component -> component.getSelectedItem() },
        { component, value -> component.setSelectedItem(value) },
        prop)
    // Preselect the first runtime when any are available
    (languageCombo.takeIf { it.model.size > 0 })?.apply {
      // Skipped on an empty list, where index 0 would be out of range for the combo.
      selectedIndex = 0
    }
  }
}
