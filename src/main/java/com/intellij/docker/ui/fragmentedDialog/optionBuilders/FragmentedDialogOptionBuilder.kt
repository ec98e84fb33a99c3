/*
 * Base for option builders. build turns the configured builder into a FragmentedDialogOption, and
 * the companion shares helpers with subclasses.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import javax.swing.JComponent
import net.miginfocom.layout.CC

@FragmentedDialogDsl
abstract class FragmentedDialogOptionBuilder<C : JComponent, S> {
  internal abstract fun build(): FragmentedDialogOption<C, S>

  protected companion object {
    val lw = DarculaUIUtil.LW.float
    // Returns the same CC instance, so calls chain whether or not the block ran.
    fun CC.doIf(value: Boolean, block: CC.() -> Unit) = apply { if (value) block() }
  }
}
