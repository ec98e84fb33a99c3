/*
 * Defines an option that the user can add to or remove from the dialog, where being selected
 * simply means its component is visible. A toggle first runs the onToggle callback, then focuses
 * the component when it is selected. It then reports user activity so that any shown error message
 * is hidden.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.wm.IdeFocusManager
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

class FragmentedDialogRemovableOption<C : JComponent, S>(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  val apply: (component: C?, settings: S) -> Unit,
  @Nls val name: String,
  @Nls val popupHint: String?,
  @Nls val popupDescription: String? = null,
  validation: (C, S) -> ValidationInfo?,
  visible: (S) -> Boolean,
  private val canBeSelected: (C, S) -> Boolean,
  computeFocusableComponent: (C) -> JComponent,
  private val userActivityListener: FragmentedDialog.UserActivityListener,
  private val onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit,
) : FragmentedDialogAbstractSimpleOption<C, S>(component, tooltip, settings, validation, visible, computeFocusableComponent, userActivityListener) {
  override fun doPerformApply(settings: S?) {
    // a removed (hidden) option is applied without its component
    apply(if (component.isVisible) component else null, settings ?: this.settings)
  }

  /**
   * The supplied predicate decides whether this option may be offered for selection, given the
   * current component and settings.
   */
  fun isCanBeSelected() = canBeSelected(component, settings)

  fun isSelected() = component.isVisible

  fun toggle(selected: Boolean) {
    // The callback runs before focus is requested, so whatever it does to the component is already
    // in place when focus moves.
    onToggle(this, selected)
    if (selected) {
      IdeFocusManager.getGlobalInstance().requestFocus(focusableComponent, true)
    }
    userActivityListener.notifyAboutActivity(shouldHideErrorMessage = true)
  }
}
