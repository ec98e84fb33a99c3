/*
 * Wraps its receiver as a Kotlin function type. invoke casts it each time, so a receiver that is
 * not that builder fails with ClassCastException.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

// Bound reference to FragmentedDialogCommandlineBuilder.next
internal class FragmentedDialogCommandlineBuilderFlagClosure2(private val receiver: Any) : (JComponent) -> JComponent {
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder<*>).next(p1)
  }
}
