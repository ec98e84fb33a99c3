/*
 * Runs the captured suspend callback with the given modality state installed as a coroutine
 * context element, so code it launches sees that modality.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement

import kotlinx.coroutines.withContext

internal class DockerUiUtilsInstallActivityListenerClosure2x2(private val onEvent: suspend () -> Unit) : suspend (ModalityState) -> Unit {
  override suspend fun invoke(modalityState: ModalityState) {
    val context = modalityState.asContextElement()
    withContext(context) { onEvent() }
  }
}
