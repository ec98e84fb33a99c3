/*
 * A function that ignores its argument and returns the captured component every time.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

class FragmentedDialogCommandlineBuilderProcessComponentWithLabelCmdLabelClosure(private val component: JComponent) : (JComponent) -> JComponent {
  override fun invoke(p1: JComponent): JComponent {
    return component
  }
}
