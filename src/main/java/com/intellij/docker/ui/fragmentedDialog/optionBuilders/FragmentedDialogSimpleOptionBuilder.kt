/*
 * Collects the settings shared by builders of options backed by one Swing component and one
 * settings object: a validation lambda, a lambda that picks which component takes focus, and an
 * optional tooltip. Subclasses read these fields when they build the option.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ValidationInfo

import javax.swing.JComponent

import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
abstract class FragmentedDialogSimpleOptionBuilder<C : JComponent, S>(protected val component: C,
                                                                      protected val settings: S,
                                                                      internal val userActivityListener: FragmentedDialog.UserActivityListener) :
  FragmentedDialogOptionBuilder<C, S>() {

  /**
   * The default reports no validation problem, since returning null means there is no
   * ValidationInfo to show.
   */
  public var validation: (C, S) -> ValidationInfo? = { _, _ -> null }
  /**
   * For a TagButton, focus goes to whatever the validator tag provider returns; a labeled wrapper
   * gives its inner component; any other component is focused itself.
   */
  public var focusableComponent: (C) -> JComponent = { component ->
    when (component) {
      is TagButton -> TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.apply(component)
      is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> component.component
      else -> component
    }
  }
  public var tooltip: @Nls String? = null
}
