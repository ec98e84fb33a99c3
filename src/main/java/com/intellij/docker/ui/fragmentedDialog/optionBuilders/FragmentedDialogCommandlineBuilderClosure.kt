/*
 * Wraps an untyped receiver as a function. Each call casts it to
 * FragmentedDialogCommandlineBuilder, so any other receiver throws ClassCastException.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

// Bound reference to FragmentedDialogCommandlineBuilder.next
internal class FragmentedDialogCommandlineBuilderClosure(private val receiver: Any) : Function1<JComponent, JComponent> {
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder<*>).next(p1)
  }
}
