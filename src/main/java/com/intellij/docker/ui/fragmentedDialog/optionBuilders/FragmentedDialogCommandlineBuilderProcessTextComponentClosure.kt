/*
 * Holds an untyped receiver. Every invoke casts it to the builder and forwards the argument to
 * next.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

// Bound reference to FragmentedDialogCommandlineBuilder.next
class FragmentedDialogCommandlineBuilderProcessTextComponentClosure(private val receiver: Any) : Function1<JComponent, JComponent> {
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder<*>).next(p1)
  }
}
