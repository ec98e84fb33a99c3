@file:JvmName("TtySinkKt")

package com.intellij.docker.agent.progress

/** Clear previous line and move cursor to the start of it */
fun TtySink.ttyClearPreviousLine() {
  // Does nothing on the non-TTY sink, so there no line is cleared.
  ttyCursorUp(1)
  ttyClearLine()
}
