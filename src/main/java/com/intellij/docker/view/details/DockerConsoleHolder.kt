/*
 * Wraps a ConsoleViewImpl as a logging handler. The handler's component is the console's
 * component, print and addFilter forward to the console, and disposing the handler disposes the
 * console. Default prints plain output. LogConsole sends print to LogConsoleView.printLog, which
 * splits the text into lines, strips a leading timestamp and picks each line's content type from
 * the end date set through setOldSessionEndDate.
 */
package com.intellij.docker.view.details

import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import javax.swing.JComponent

/**
 * A logging handler showing printed text in a console of its own.
 */
sealed class DockerConsoleHolder(presentableName: String) : LoggingHandlerBase(presentableName) {
  abstract val console: ConsoleViewImpl

  override fun getComponent(): JComponent = console.component

  open fun print(text: String) {
    console.print(text, ConsoleViewContentType.NORMAL_OUTPUT)
  }

  fun addFilter(filter: Filter) {
    console.addMessageFilter(filter)
  }

  override fun dispose() {
    Disposer.dispose(console)
  }

  class Default(presentableName: String, project: Project) : DockerConsoleHolder(presentableName) {
    override val console: ConsoleViewImpl = ConsoleViewImpl(project, true)
  }

  /**
   * Shows a container's log. Lines that start with a timestamp (a log with timestamps) are shown
   * without it, and lines not newer than the end of the previous session are shown greyed.
   */
  class LogConsole(presentableName: String, project: Project) : DockerConsoleHolder(presentableName) {
    override val console: LogConsoleView = LogConsoleView(project)

    override fun print(text: String) {
      console.printLog(text)
    }
  }

  class LogConsoleView(project: Project) : ConsoleViewImpl(project, true) {
    /**
     * Volatile, so a date set on one thread is seen by printLog on another. printLog reads it into
     * a local once for each timestamped line.
     */
    @Volatile
    private var myOldSessionEndDate: ZonedDateTime? = null

    fun setOldSessionEndDate(date: ZonedDateTime?) {
      myOldSessionEndDate = date
    }

    fun printLog(text: String) {
      // Splitting keeps a trailing empty piece, e.g. "a\nb\n" gives [a, b, ""]. Only the pieces
      // before the last get their newline back, so the printed line breaks match the input.
      val lines = text.split('\n')
      lines.forEachIndexed { index, line ->
        val end = if (index < lines.lastIndex) "\n" else ""
        // Everything before the first space. A line without a space gives "", skips parsing and is
        // printed unchanged.
        val timestamp = line.substringBefore(' ', "")
        val date = try {
          if (timestamp.isEmpty()) null else ZonedDateTime.parse(timestamp)
        }
        catch (_: DateTimeParseException) {
          null
        }
        if (date == null) {
          print(line + end, ConsoleViewContentType.NORMAL_OUTPUT)
        }
        else {
          val oldSessionEnd = myOldSessionEndDate
          // Only strictly later dates are normal output, so a line stamped exactly at the old
          // session end is greyed. With no end date set, every line is normal.
          val type = if (oldSessionEnd != null && !date.isAfter(oldSessionEnd)) ConsoleViewContentType.SYSTEM_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT
          print(line.substringAfter(' ') + end, type)
        }
      }
    }
  }
}
