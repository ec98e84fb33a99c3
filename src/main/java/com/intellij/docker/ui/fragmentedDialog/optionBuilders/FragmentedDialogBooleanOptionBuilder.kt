/*
 * Builds a removable option whose boolean value is the component's visibility. build reads the
 * start value through getter to show or hide the component. The option then writes back through
 * setter whether a component was given. By default, toggling only changes visibility.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogBooleanOptionBuilder<C : JComponent, S>(
  name: @Nls String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit = {
    optionToRemove, visible -> optionToRemove.component.isVisible = visible
  }
) : FragmentedAbstractDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener, onToggle) {

  // The default returns false, so the component starts hidden unless a getter is set before build.
  var getter: (S) -> Boolean = { false }
  var setter: (S, Boolean) -> Unit = { _, _ -> }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    component.isVisible = getter(settings)
    // The apply lambda stores true for a non-null component and false for null, for example
    // apply(null, s) calls setter(s, false).
    return FragmentedDialogRemovableOption<C, S>(
      component = component,
      tooltip = tooltip,
      settings = settings,
      apply = { c, settings -> setter(settings, c != null) },
      name = name,
      popupHint = popupHint,
      popupDescription = popupDescription,
      validation = validation,
      visible = { component.isVisible },
      canBeSelected = canBeSelected,
      computeFocusableComponent = focusableComponent,
      userActivityListener = userActivityListener,
      onToggle = onToggle
    )
  }
}
