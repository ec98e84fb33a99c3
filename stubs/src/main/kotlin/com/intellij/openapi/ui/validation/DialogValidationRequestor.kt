// Stand-in for the IDE platform's DialogValidationRequestor: says when a field's validations should run again.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.Disposable

fun interface DialogValidationRequestor {
  operator fun invoke(parentDisposable: Disposable?, validate: () -> Unit)

  fun interface WithParameter<in T> {
    operator fun invoke(parameter: T): DialogValidationRequestor
  }
}
