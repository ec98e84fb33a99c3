// Stand-in for the IDE platform's DialogValidation: a check that gives a ValidationInfo when a field is wrong.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

fun interface DialogValidation {
  fun validate(): ValidationInfo?
}
