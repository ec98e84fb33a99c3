/*
 * Builds an option whose component is always present. Callers set init and apply, and build runs
 * init on the component and settings before wrapping everything in a FragmentedDialogSimpleOption.
 * A lambda that always returns true fills the slot between validation and apply.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogSimpleOption

import javax.swing.JComponent

@FragmentedDialogDsl
open class FragmentedDialogStaticOptionBuilder<C : JComponent, S>(component: C,
                                                                  settings: S,
                                                                  userActivityListener: FragmentedDialog.UserActivityListener)
  : FragmentedDialogSimpleOptionBuilder<C, S>(component, settings, userActivityListener) {

  public var apply: (C, S) -> Unit = { _, _ -> }
  public var init: (C, S) -> Unit = { _, _ -> }

  /**
   * Each call to build runs init again, so calling build twice initializes the same component
   * twice.
   */
  override fun build(): FragmentedDialogOption<C, S> {
    init(component, settings)
    return FragmentedDialogSimpleOption(component, tooltip, settings, validation, { true }, apply, focusableComponent, userActivityListener)
  }
}
