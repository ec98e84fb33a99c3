package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.annotations.Nls
import java.io.InputStream
import java.io.OutputStream

/**
 * A pipe shown in a terminal: the terminal reads [terminalOutput] and writes what the user types to
 * [terminalInput].
 */
interface DockerTerminalPipe : DockerBasePipe {
  val terminalInput: OutputStream

  val terminalOutput: InputStream

  /**
   * Called by the terminal with its new width (columns) and height (rows).
   */
  val ttyResizeHandler: (Int, Int) -> Unit

  data class TerminalSize(val columns: Int, val row: Int)

  /**
   * A terminal pipe that is also a messages printer: messages and text printed here go to the
   * terminal output, and it tracks the terminal size.
   */
  open class WithTty(scope: CoroutineScope) : SimpleTerminalPipe(scope), DockerTerminalPipe, DockerMessagesPrinter {
    private val myTerminalSize = MutableStateFlow(TerminalSize(DEFAULT_COLUMNS, DEFAULT_ROWS))
    private val myTtySink = TtySink.wrap { print(it) }

    val terminalColumns: Int
      get() = myTerminalSize.value.columns

    val terminalRows: Int
      get() = myTerminalSize.value.row

    final override val ttyResizeHandler: (Int, Int) -> Unit = { width, height ->
      myTerminalSize.value = TerminalSize(width, height)
      onTerminalResized(width, height)
    }

    /**
     * Called after the terminal was resized.
     */
    protected open fun onTerminalResized(width: Int, height: Int) {}

    /**
     * Passes the current terminal size and then each new one to [listener], until cancelled.
     */
    suspend fun listenTerminalResizing(listener: (TerminalSize) -> Unit) {
      myTerminalSize.collect { listener(it) }
    }

    fun print(@Nls text: String) {
      outToTerminalChannel.trySend(text.toByteArray(Charsets.UTF_8))
    }

    fun println(@Nls text: String = "") {
      myTtySink.ttyPrintln(text)
    }

    fun asTtySink(): TtySink = myTtySink

    fun setShowCursor(show: Boolean): WithTty = apply { myTtySink.ttyCursorShow(show) }

    fun clearScreen() {
      myTtySink.ttyClearScreen()
    }

    override fun printInfo(info: String) {
      myTtySink.coloredTtyPrintln(info, TtySink.Colors.BLUE)
    }

    override fun printWarning(warning: String) {
      myTtySink.coloredTtyPrintln(warning, TtySink.Colors.ORANGE)
    }

    override fun printError(error: String) {
      myTtySink.coloredTtyPrintln(error, TtySink.Colors.RED)
    }

    override fun printSuccess(success: String) {
      myTtySink.coloredTtyPrintln(success, TtySink.Colors.GREEN)
    }

    companion object {
      private const val DEFAULT_COLUMNS = 100
      private const val DEFAULT_ROWS = 40

      /**
       * The printer as a terminal pipe, or null when it prints elsewhere.
       */
      fun asPipe(printer: DockerMessagesPrinter): WithTty? = printer as? WithTty
    }
  }
}

/**
 * Pseudo-terminal options matching the pipe's terminal size.
 */
val DockerTerminalPipe.WithTty.pty: Cli.PtyOptions
  get() = Cli.PtyOptions(terminalColumns, terminalRows)

/**
 * Runs [block], first printing [message] to the terminal pipe of the coroutine context if there is
 * one.
 */
suspend fun <T> executeWithTtyInfoIfPossible(@Nls message: String, block: suspend () -> T): T {
  DockerMessagesPrinter.getMessagesPrinter(currentCoroutineContext())
    ?.let { DockerTerminalPipe.WithTty.asPipe(it) }
    ?.printInfo(message)
  return block()
}

/**
 * Whether CLI output is also written to the log (registry key `docker.verbose.logging`); off when
 * no registry service is registered.
 */
fun isVerboseLoggingEnabled(): Boolean =
  ServicesRegistrar.get(ServicesRegistrar.REGISTRY_SETTINGS_SERVICE)?.getBoolean("docker.verbose.logging") == true
