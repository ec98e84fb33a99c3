// Stand-in for the IDE platform's SshConfigComboBox: a combo box of the known SSH hosts.
package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

class SshConfigComboBox(
  private val project: Project?,
  parentDisposable: Disposable,
  private val visibility: SshConfigVisibility,
) : JComboBox<SshConfig>() {
  class PresentableId(val id: String)

  val selectedPresentableId: PresentableId?
    get() = (selectedItem as? SshConfig)?.let { PresentableId(it.id) }

  fun reload() {
    val selected = selectedItem
    model = DefaultComboBoxModel(SshConfigManager.getInstance(project).getConfigs().toTypedArray())
    if (selected != null) selectedItem = selected
  }

  fun select(config: SshConfig?) {
    selectedItem = config
  }
}
