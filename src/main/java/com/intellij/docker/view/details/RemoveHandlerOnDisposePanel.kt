package com.intellij.docker.view.details

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Shows a logging handler's component and takes it out again once the handler is disposed.
 */
internal class RemoveHandlerOnDisposePanel(private val handler: LoggingHandlerBase) : JPanel(BorderLayout()), Disposable {
  init {
    add(handler.component, BorderLayout.CENTER)
    Disposer.register(handler, this)
  }

  override fun dispose() {
    remove(handler.component)
    revalidate()
  }
}
