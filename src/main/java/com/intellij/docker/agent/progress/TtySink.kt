package com.intellij.docker.agent.progress

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import java.util.function.Consumer
import kotlin.jvm.JvmStatic

interface TtySink {
  fun ttyPrint(@Nls ttyText: String): Unit

  fun ttyPrintln(@Nls ttyText: String) {
    ttyPrint(ttyText + NEW_LINE)
  }

  fun coloredTtyPrint(@Nls ttyText: String, color: Colors) {
    ttyPrint(color.applyTo(ttyText))
  }

  fun coloredTtyPrintln(@Nls ttyText: String, color: Colors) {
    ttyPrintln(color.applyTo(ttyText))
  }

  /** Jump back several lines up */
  fun ttyCursorUp(lines: Int) {
    // Zero or negative counts print nothing, because ESC[0A would still move the cursor up one
    // line.
    if (lines > 0) {
      ttyPrint("$ESCAPE[${lines}A")
    }
  }

  /** Jump down several lines */
  fun ttyCursorDown(lines: Int) {
    if (lines > 0) {
      ttyPrint("$ESCAPE[${lines}B")
    }
  }

  /** Cursor visibility */
  fun ttyCursorShow(show: Boolean) {
    ttyPrint(if (show) "$ESCAPE[?25h" else "$ESCAPE[?25l")
  }

  /** Clear line and move cursor to the start of it */
  fun ttyClearLine() {
    // Erases the whole line, then CR moves the cursor to column 0.
    ttyPrint("$ESCAPE[2K\r")
  }

  /** Clear screen and move cursor to top left */
  fun ttyClearScreen() {
    ttyPrint("$ESCAPE[2J")
    // Moves the cursor to row 1, column 1, since ESC[2J does not move it.
    ttyPrint("$ESCAPE[1;1H")
  }

  operator fun invoke(@Nls ttyText: String) {
    ttyPrint(ttyText)
  }

  enum class Colors(@NonNls private val ansiEscape: String) {
    RED("$ESCAPE[31m"),
    BLUE("$ESCAPE[34m"),
    ORANGE("$ESCAPE[38;5;172m"),
    GREEN("$ESCAPE[38;5;34m");
    /**
     * Each colored span ends with a reset, so the color does not leak into later text.
     */
    fun applyTo(text: String): String = "$ansiEscape$text$ANSI_RESET"
  }

  object NULL : TtySink {
    override fun ttyPrint(ttyText: String) {}
  }

  companion object {
    @NonNls
    private const val NEW_LINE = "\r\n"

    @NonNls
    private const val ESCAPE = '\u001B'

    @NonNls
    private const val ANSI_RESET = "$ESCAPE[0m"

    @JvmStatic
    fun wrap(consumer: Consumer<String>): TtySink {
      return object : TtySink {
        override fun ttyPrint(ttyText: String) {
          consumer.accept(ttyText)
        }
      }
    }

    /**
     * Log will ignore TTY-only outputs to make sure the log be clean.
     * Always use [ttyPrint]/[coloredTtyPrint] for general output.
     */
    @JvmStatic
    fun wrapNonTty(consumer: Consumer<String>): TtySink {
      return object : TtySink {
        override fun ttyPrint(ttyText: String) {
          consumer.accept(ttyText)
        }

        override fun ttyClearLine() {
          // TTY only operation.
        }

        override fun ttyCursorDown(lines: Int) {
          // TTY only operation.
        }

        override fun ttyCursorUp(lines: Int) {
          // TTY only operation.
        }
      }
    }
  }
}
