package com.intellij.docker.view.details

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase
import com.intellij.ui.content.Content
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * A tab displaying a logging handler of any type, which handles all standard routine, such as
 * attaching logging handler to log panel, which displays it,
 * disposing attached logging handler when tab disposes, etc.
 *
 * Subclass of [Piped] version expects to have pipe, which will be attached to
 * logging handler.
 *
 * This version of the logging tab does not provide a pipe to tab instance.
 */
internal open class DockerLoggingHandlerTab<R : DockerRuntime>(tabManager: DockerTabManager,
                                                               runtime: R,
                                                               override val title: Supplier<String>,
                                                               override val isClosable: Boolean = true,
                                                               preferredPosition: Int? = null)
  : DockerDetailsTab<R>(tabManager, runtime, preferredPosition) {

  /**
   * Volatile because disposal may be observed from a thread other than the one that disposes.
   */
  @Volatile
  private var myIsDisposed = false

  final override fun dispose() {
    myIsDisposed = true
  }

  private val myLogsPanel by lazy {
    DockerLogsPanel()
  }

  override fun createComponent(): JComponent = myLogsPanel.mainPanel

  @RequiresEdt
  fun attachLoggingHandler(loggingHandler: LoggingHandlerBase) {
    // Handlers that arrive after the tab is disposed are neither registered nor shown, since a
    // registration at that point would outlive its parent.
    if (!myIsDisposed) {
      Disposer.register(this, loggingHandler)
      myLogsPanel.setLoggingHandler(loggingHandler)
    }
  }

  /**
   * A tab, which uses pipe as its backing agent.
   */
  open class Piped<R : DockerRuntime>(tabManager: DockerTabManager,
                                      runtime: R,
                                      title: Supplier<String>,
                                      closeable: Boolean = true,
                                      preferredPosition: Int? = null)
    : DockerLoggingHandlerTab<R>(tabManager, runtime, title, closeable, preferredPosition) {
    @Volatile
    private var myPipe: DockerBasePipe? = null

    val isPipeClosed: Boolean get() = myPipe?.isClosed ?: true

    val isPipeAttached get() = myPipe != null

    @RequiresEdt
    fun attachPipe(pipe: DockerBasePipe) {
      // The pipe is stored before the handler is built, so isPipeAttached already holds during the
      // focus check after this call.
      this.myPipe = pipe
      val loggingHandler = when (pipe) {
        is DockerTerminalPipe ->
          pipe.createTerminal(title.get(), project).apply {
            setResizeHandler(pipe.ttyResizeHandler)
          }
        is DockerLogPipe -> {
          DockerConsoleHolder.LogConsole(title.get(), project).apply {
            // The previous session end is set before subscribing, so older messages can be told
            // apart from ones printed by this subscription.
            console.setOldSessionEndDate(pipe.getLastMessageTimestamp())
            pipe.subscribe(this::print)
          }
        }
        else ->
          error("Unknown pipe type")
      }
      // Closing the pipe is tied to the handler's lifetime, so whenever the panel swaps in another
      // handler or the tab is disposed, this pipe is closed with it.
      Disposer.register(loggingHandler, Disposable { pipe.close() })
      super.attachLoggingHandler(loggingHandler)
    }

    /**
     * A tab, which wraps docker application runtime and obtains its pipe by itself via [producePipe],
     * attaching a new pipe once the container starts again.
     */
    abstract class SelfSufficient<Pipe : DockerBasePipe>(
      tabManager: DockerTabManager,
      runtime: DockerApplicationRuntime,
      title: Supplier<String>,
      closeable: Boolean = true,
      preferredPosition: Int? = null,
      makeFocusOnInit: Boolean = false)
      : Piped<DockerApplicationRuntime>(tabManager, runtime, title, closeable, preferredPosition) {

      private var myShouldFocusOnInit = makeFocusOnInit

      open val makeFocusOnPipeChanged = true

      // piping source might change for a particular tab instance, it doesn't create new tab eventually but produces update pipe
      // instead, we should switch log console to new pipe
      private val myPipeAttachPromise = SynchronizedClearableLazy {
        producePipe()
          .thenApplyAsyncOnEdt { pipe ->
            attachPipe(pipe)
            // A requested initial focus always wins once; later pipes refocus only when the
            // subclass allows it and this tab is not already selected.
            if (myShouldFocusOnInit || makeFocusOnPipeChanged && isPipeAttached && tabManager.contentManager.selectedContent != content) {
              // Cleared so that the initial focus request is honoured for the first attached pipe
              // only.
              myShouldFocusOnInit = false
              makeFocus(content)
            }
          }
      }

      init {
        val eventListener = DockerEvent.Listener { event ->
          if (event is DockerEvent.Container.Start)
            if (event.elementId == runtime.id) {
              // Start events fire for every container, so only a start of this runtime's container
              // resets the promise; dropping and then reading the value runs producePipe again and
              // attaches the new pipe in place of the old one.
              myPipeAttachPromise.drop()
              myPipeAttachPromise.value
            }
        }

        runtime.agent.attachEventListener(eventListener)
        // The listener lives on the agent, which outlives the tab, so it is removed on disposal to
        // stop restarts from reattaching pipes to a dead tab.
        Disposer.register(this, Disposable { runtime.agent.removeEventListener(eventListener) })
      }

      protected open fun onRefresh(selected: Boolean) {}

      private fun makeFocus(content: Content) {
        this.tabManager.selectContent(content)
      }

      final override fun onRefreshTab(selected: Boolean) {
        onRefresh(selected)
        // invoke pipe producer lazily, once the tab is refreshed and no pipe is attached yet
        if (!isPipeAttached) {
          myPipeAttachPromise.value
        }
      }

      /**
       * Produces the pipe to display in the log console.
       *
       * @return future completing with the pipe to attach.
       */
      protected abstract fun producePipe(): CompletableFuture<Pipe>
    }
  }
}
