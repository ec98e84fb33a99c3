/*
 * Shows one logging handler at a time in a border-layout panel, with the handler's component in
 * the center and an action toolbar on the east edge. setLoggingHandler swaps the centered wrapper,
 * rebuilds the toolbar for the new handler, and only then disposes the previous handler. The
 * requestFocus override on mainPanel forwards focus to the current handler's component.
 */
package com.intellij.docker.view.details

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerLogsPanel {
  companion object {
    const val LOG_TOOLBAR_PLACE = "DockerLogsPanel#Toolbar"

    private fun createToolbarActionGroup(loggingHandler: LoggingHandlerBase): ActionGroup {
      // Each action is added into one DefaultActionGroup; for handlers that are not
      // DockerConsoleHolder the list is empty, so the toolbar is still created but has no buttons.
      return getToolbarActions(loggingHandler).fold(DefaultActionGroup()) { result, next -> result.apply { add(next) } }
    }

    private fun getToolbarActions(loggingHandler: LoggingHandlerBase) =
      if (loggingHandler is DockerConsoleHolder) loggingHandler.console.createConsoleActions() else AnAction.EMPTY_ARRAY
  }

  val mainPanel: JPanel = object : JPanel(BorderLayout()) {
    override fun requestFocus() {
      // Falls back to the panel's own focus when no handler is set or its component is null.
      myHandler?.component?.requestFocus() ?: super.requestFocus()
    }
  }.also {
    it.preferredSize = Dimension(500, 200)
  }

  private var myWrappedConsole: RemoveHandlerOnDisposePanel? = null
  private var myLogToolbar: JComponent? = null

  private var myHandler: LoggingHandlerBase? = null
  private var myToolbarActions: ActionGroup? = null

  val toolbarActions get() = myToolbarActions

  fun setLoggingHandler(handler: LoggingHandlerBase): Boolean {
    // Passing the current handler again returns false and changes nothing, so that handler is not
    // disposed.
    if (myHandler == handler) {
      return false
    }

    val loggingHandlerToDispose = myHandler
    myHandler = handler

    myWrappedConsole?.let {
      mainPanel.remove(it)
      myWrappedConsole = null
    }

    val consoleWrapper = RemoveHandlerOnDisposePanel(handler)
    mainPanel.add(consoleWrapper, BorderLayout.CENTER)
    myWrappedConsole = consoleWrapper
    replaceToolbar()
    mainPanel.revalidate()
    // The old handler is disposed after its wrapper has left the panel and the new wrapper and
    // toolbar are in place.
    if (loggingHandlerToDispose != null) {
      Disposer.dispose(loggingHandlerToDispose)
    }
    return true
  }

  private fun replaceToolbar() {
    myLogToolbar?.let {
      mainPanel.remove(it)
      myLogToolbar = null
    }

    myHandler?.let { handler ->
      val group = createToolbarActionGroup(handler)
      // The false argument asks for a vertical toolbar, which fits the EAST slot; targetComponent
      // lets its actions take their data context from the handler's component.
      val toolbar = ActionManager.getInstance().createActionToolbar(LOG_TOOLBAR_PLACE, group, false).apply {
        targetComponent = handler.component
      }.component

      mainPanel.add(toolbar, BorderLayout.EAST)
      myLogToolbar = toolbar
      myToolbarActions = group
    }
  }
}
