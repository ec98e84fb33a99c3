/*
 * Marks the dialog builders' DSL scope, so nested lambdas cannot reach outer builders implicitly.
 */
package com.intellij.docker.ui.fragmentedDialog

@DslMarker
annotation class FragmentedDialogDsl
