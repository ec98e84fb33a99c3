/*
 * Turns a receiver into a function. Each invoke casts the receiver, so passing anything other than
 * that builder throws ClassCastException.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

// Bound reference to FragmentedDialogCommandlineBuilder.next
class FragmentedDialogCommandlineBuilderProcessComboBoxClosure(private val receiver: Any) : Function1<JComponent, JComponent> {
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder<*>).next(p1)
  }
}
