package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to FragmentedDialogCommandlineBuilder.next
class FragmentedDialogCommandlineBuilderProcessComboBoxClosure(receiver: Any) : FunctionReferenceImpl(1, receiver, FragmentedDialogCommandlineBuilder::class.java, "next", "next(Ljavax/swing/JComponent;)Ljavax/swing/JComponent;", 0), Function1<JComponent, JComponent> {
  /**
   * Forwards to next on the bound receiver; the cast throws for any other receiver type.
   */
  override fun invoke(p1: JComponent): JComponent {
    return (this.receiver as FragmentedDialogCommandlineBuilder).next(p1)
  }
}
