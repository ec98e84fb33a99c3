/*
 * Combines several child options into one option backed by a single panel, so the dialog can treat
 * a group like any other option. Validation and each lifecycle call (watcher install and
 * uninstall, visibility refresh, apply, dispose) are forwarded to every child in list order.
 */
package com.intellij.docker.ui.fragmentedDialog

import javax.swing.JComponent
import javax.swing.JPanel

internal open class FragmentedDialogOptionsGroup<S>(
  component: JPanel,
  val popupInfo: OptionsGroupPopupInfo? = null,
  settings: S,
  val options: List<FragmentedDialogOption<*, S>>,
  computeFocusableComponent: (JPanel) -> JComponent,
) : FragmentedDialogOption<JPanel, S>(component, null, settings, computeFocusableComponent) {

  override fun isTag(): Boolean = false

  /**
   * An empty group counts as valid, because all() returns true on an empty list.
   */
  override fun isValid(): Boolean = options.all(FragmentedDialogOption<*, S>::isValid)

  override fun installWatcher() {
    options.forEach { option -> option.installWatcher() }
  }

  override fun uninstallWatcher() {
    options.forEach { option -> option.uninstallWatcher() }
  }

  override fun refreshVisibility() {
    options.forEach { option -> option.refreshVisibility() }
  }

  override fun performApply(settings: S?) {
    // When no settings are passed, each child receives the group's own settings rather than its
    // own.
    options.forEach { option -> option.performApply(settings ?: this.settings) }
  }

  override fun dispose() {
    options.forEach { option -> option.dispose() }
  }

  internal data class OptionsGroupPopupInfo(
    val name: String,
    val hint: String?,
    val popupDescription: String?,
  )
}
