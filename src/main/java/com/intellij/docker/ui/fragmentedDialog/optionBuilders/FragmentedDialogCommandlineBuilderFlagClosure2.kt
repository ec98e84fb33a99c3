package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to FragmentedDialogCommandlineBuilder.next
internal class FragmentedDialogCommandlineBuilderFlagClosure2(receiver: Any) : FunctionReferenceImpl(1, receiver, FragmentedDialogCommandlineBuilder::class.java, "next", "next(Ljavax/swing/JComponent;)Ljavax/swing/JComponent;", 0), (JComponent) -> JComponent {
  /**
   * Arity 1 and the signature string identify next(JComponent): JComponent on the receiver.
   */
  override fun invoke(p1: JComponent): JComponent {
    // The receiver cast fails with ClassCastException for any other type.
    return (this.receiver as FragmentedDialogCommandlineBuilder).next(p1)
  }
}
