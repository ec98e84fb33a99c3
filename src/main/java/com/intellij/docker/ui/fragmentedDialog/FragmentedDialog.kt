package com.intellij.docker.ui.fragmentedDialog

import javax.swing.AbstractButton

/**
 * A group counts as removable if any member is, checked recursively; every other kind is fixed.
 */
private val FragmentedDialogOption<*, *>.isRemovable: Boolean
  get() = when (this) {
    is FragmentedDialogRemovableOption<*, *> -> true
    is FragmentedDialogOptionsGroup -> options.any { it.isRemovable }
    else -> false
  }

private fun <B : AbstractButton> B.withMnemonic(keyEvent: Int): B = apply { mnemonic = keyEvent }
