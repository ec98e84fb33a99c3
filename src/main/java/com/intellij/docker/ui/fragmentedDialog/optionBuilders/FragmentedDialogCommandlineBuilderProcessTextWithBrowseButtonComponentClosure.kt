/*
 * Holds an untyped receiver. Each call casts it to the builder type and returns next applied to
 * the given component.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

// Bound reference to FragmentedDialogCommandlineBuilder.next
class FragmentedDialogCommandlineBuilderProcessTextWithBrowseButtonComponentClosure(private val receiver: Any) : Function1<JComponent, JComponent> {
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder<*>).next(p1)
  }
}
