/*
 * Defines an option whose component is always handed to its apply lambda. The settings passed
 * along are the given ones, or the settings the option was built with when the argument is null.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

internal class FragmentedDialogSimpleOption<C : JComponent, S>(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  validation: (C, S) -> ValidationInfo?,
  visible: (S) -> Boolean,
  private val apply: ((component: C, settings: S) -> Unit),
  computeFocusableComponent: (C) -> JComponent,
  userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogAbstractSimpleOption<C, S>(component, tooltip, settings, validation, visible, computeFocusableComponent, userActivityListener) {
  override fun doPerformApply(settings: S?) {
    apply(component, settings ?: this.settings)
  }
}
