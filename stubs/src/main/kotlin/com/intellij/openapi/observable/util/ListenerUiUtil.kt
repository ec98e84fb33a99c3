// Stand-in for the IDE platform's UI listener helpers: document and focus listeners removed with a parent disposable.
@file:JvmName("ListenerUiUtil")

package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorTextComponent
import java.awt.Component
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.event.DocumentListener
import javax.swing.text.Document

fun Document.addDocumentListener(parentDisposable: Disposable? = null, listener: DocumentListener) {
  addDocumentListener(listener)
  whenDisposed(parentDisposable) { removeDocumentListener(listener) }
}

fun Component.whenFocusLost(parentDisposable: Disposable? = null, listener: () -> Unit) {
  val focusListener = object : FocusAdapter() {
    override fun focusLost(e: FocusEvent) = listener()
  }
  addFocusListener(focusListener)
  whenDisposed(parentDisposable) { removeFocusListener(focusListener) }
}

/**
 * The body is empty here, so the listener is never called, unlike the platform, which calls it on
 * each document change.
 */
fun EditorTextComponent.whenDocumentChanged(parentDisposable: Disposable? = null, listener: () -> Unit) {
}

private fun whenDisposed(parentDisposable: Disposable?, action: () -> Unit) {
  if (parentDisposable == null) return
  Disposer.register(parentDisposable, object : Disposable {
    override fun dispose() = action()
  })
}
