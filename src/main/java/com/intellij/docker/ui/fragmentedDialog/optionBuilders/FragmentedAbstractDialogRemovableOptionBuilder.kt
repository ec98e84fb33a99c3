/*
 * Abstract base for builders of options the user can add or remove. It holds the name, the toggle
 * callback, the popup texts and the selection check, which subclasses pass into
 * FragmentedDialogRemovableOption.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
abstract class FragmentedAbstractDialogRemovableOptionBuilder<C : JComponent, S>(
  val name: @Nls String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  protected val onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit
) : FragmentedDialogSimpleOptionBuilder<C, S>(component, settings, userActivityListener) {

  /**
   * The default accepts every component and settings pair, so the option is always selectable
   * unless this is replaced.
   */
  var canBeSelected: (c: C, settings: S) -> Boolean = { _, _ -> true }

  var popupHint: @Nls String? = null
  var popupDescription: @Nls String? = null
}
