package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to FragmentedDialogCommandlineBuilder.next
internal class FragmentedDialogCommandlineBuilderClosure(receiver: Any) : FunctionReferenceImpl(1, receiver, FragmentedDialogCommandlineBuilder::class.java, "next", "next(Ljavax/swing/JComponent;)Ljavax/swing/JComponent;", 0), Function1<JComponent, JComponent> {
  /**
   * Arity 1 and the JVM signature string describe next(JComponent): JComponent for reflective
   * equality and naming.
   */
  override fun invoke(p1: JComponent): JComponent {
    // Forwards to next on the bound receiver; the cast throws ClassCastException if the receiver
    // is any other type.
    return (this.receiver as FragmentedDialogCommandlineBuilder).next(p1)
  }
}
