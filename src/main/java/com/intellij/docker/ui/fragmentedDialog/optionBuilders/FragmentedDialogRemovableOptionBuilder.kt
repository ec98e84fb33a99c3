/*
 * Builds a removable option from lambdas the caller supplies. When build runs, init first prepares
 * the component with the settings. Then apply, visible and the inherited fields are placed into a
 * FragmentedDialogRemovableOption. By default, toggling only shows or hides the component.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogRemovableOptionBuilder<C : JComponent, S>(
  name: @Nls String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit = {
    optionToRemove, visible -> optionToRemove.component.isVisible = visible
  }
) : FragmentedAbstractDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener, onToggle) {

  // The component argument is nullable. The default ignores both arguments and stores nothing.
  var apply: (c: C?, settings: S) -> Unit = { _, _ -> }
  // The default returns false for any settings.
  var visible: (settings: S) -> Boolean = { false }
  var init: (C, settings: S) -> Unit = { _, _ -> }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    // init runs on each call to build, before the option is created, so calling build twice runs
    // it twice on the same component.
    init(component, settings)
    return FragmentedDialogRemovableOption<C, S>(
      component = component,
      tooltip = tooltip,
      settings = settings,
      apply = apply,
      name = name,
      popupHint = popupHint,
      popupDescription = popupDescription,
      validation = validation,
      visible = visible,
      canBeSelected = canBeSelected,
      computeFocusableComponent = focusableComponent,
      userActivityListener = userActivityListener,
      onToggle = onToggle
    )
  }
}
