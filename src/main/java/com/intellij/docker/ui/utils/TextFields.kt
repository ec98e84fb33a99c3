/*
 * Reflects the outcome of probing an executable's version on a browse-button text field. On
 * success, the value becomes the field's hint and any non-warning validation error is cleared. On
 * failure, the exception message becomes a validation error and the hint is blanked. The field is
 * then revalidated and repainted.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import kotlin.jvm.optionals.getOrNull

fun TextFieldWithBrowseButton.updateExecutableVersion(versionResult: Result<*>) {
  updateValidationInfo(versionResult)

  versionResult.onSuccess {
    setHint(it.toString())
  }

  versionResult.onFailure {
    setHint("")
  }

  invalidate()
  repaint()
}

private fun TextFieldWithBrowseButton.updateValidationInfo(versionResult: Result<*>) {
  ComponentValidator.getInstance(this).getOrNull()?.let { validator ->
    versionResult.onSuccess {
      // Clear a previous error, warnings are kept
      validator.validationInfo?.let {
        if (!it.warning) validator.updateInfo(null)
      }
    }

    versionResult.onFailure {
      val message = it.message ?: "Unknown error"
      validator.updateInfo(ValidationInfo(message, this))
    }
  }
  ComponentValidator.getInstance(this).getOrNull()?.revalidate()
}

/**
 * Assumes the inner text field is a JBTextFieldWithHint; any other type throws ClassCastException.
 */
private fun TextFieldWithBrowseButton.setHint(hint: String) {
  (textField as JBTextFieldWithHint).hint = hint
}
