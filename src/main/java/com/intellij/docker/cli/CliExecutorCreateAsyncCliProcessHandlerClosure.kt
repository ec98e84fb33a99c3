package com.intellij.docker.cli

import com.intellij.execution.process.OSProcessHandler
import com.intellij.util.io.BaseOutputReader
import java.nio.charset.Charset

/**
 * The handler of a PTY process: its output is read as a terminal's, without waiting for line ends.
 */
internal class CliExecutorCreateAsyncCliProcessHandlerClosure(
  process: Process,
  commandLine: String,
  charset: Charset,
) : OSProcessHandler(process, commandLine, charset) {
  override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.forTerminalPtyProcess()
}
