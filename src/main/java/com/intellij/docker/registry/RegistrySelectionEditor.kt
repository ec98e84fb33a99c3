package com.intellij.docker.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel

/**
 * A registry chooser for a form: a combo box over [registries], with [registry] (else the first one)
 * selected, and a button that configures a new registry and selects it.
 */
internal class RegistrySelectionEditor(
  registries: List<DockerRegistryConfiguration>,
  registry: DockerRegistryConfiguration?,
) {
  private val myModel = CollectionComboBoxModel(registries, registry ?: registries.firstOrNull())
  private var myListener: () -> Unit = {}

  val selectedAccount: DockerRegistryConfiguration?
    get() = myModel.selected

  /**
   * [listener] runs whenever the selected registry changes.
   */
  fun setAccountSelectionListener(listener: () -> Unit) {
    myListener = listener
  }

  fun addRegistrySelectionEditor(panel: Panel, project: Project) {
    panel.row(DockerBundle.message("DockerRegistryConfigurable.registry.text")) {
      comboBox(myModel, SimpleListCellRenderer.create("", DockerRegistryConfiguration::getName))
        .align(Align.FILL)
        .applyToComponent { addActionListener { myListener() } }
      button(DockerBundle.message("AddDockerRegistryAction.title")) { addRegistry(project) }
    }
  }

  private fun addRegistry(project: Project) {
    val registry = DockerRegistryConfiguration().withName(DockerRegistryManager.generateUniqueRegistryName())
    val configurable = DockerRegistryConfigurable(registry, null, true)
    if (ShowSettingsUtil.getInstance().editConfigurable(project, configurable)) {
      DockerRegistryManager.getInstance().addRegistry(registry)
      myModel.add(registry)
      myModel.selectedItem = registry
    }
  }
}
