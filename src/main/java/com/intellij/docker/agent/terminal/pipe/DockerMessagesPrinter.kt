package com.intellij.docker.agent.terminal.pipe

import org.jetbrains.annotations.Nls
import kotlin.coroutines.CoroutineContext

/**
 * Receives the messages of a running task. Being a coroutine context element, a printer put into
 * the context (`withContext(printer)`) is found by the code running inside it.
 */
interface DockerMessagesPrinter : CoroutineContext.Element {
  fun printInfo(@Nls info: String)

  fun printWarning(@Nls warning: String)

  fun printError(@Nls error: String)

  fun printSuccess(@Nls success: String)

  override val key: CoroutineContext.Key<*>
    get() = DockerMessagesPrinter

  companion object : CoroutineContext.Key<DockerMessagesPrinter> {
    /** Drops every message; put into the context to silence the printer of an outer context. */
    val SILENT: DockerMessagesPrinter = object : DockerMessagesPrinter {
      override fun printInfo(info: String) {}
      override fun printWarning(warning: String) {}
      override fun printError(error: String) {}
      override fun printSuccess(success: String) {}
    }

    fun getMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter? = context[DockerMessagesPrinter]

    val CoroutineContext.messagesPrinter: DockerMessagesPrinter?
      @JvmName("messagesPrinterOf") get() = getMessagesPrinter(this)
  }
}
