/*
 * Renders each Docker daemon response item as terminal text through the sink, using cursor-up and
 * cursor-down escapes so that progress lines for different ids are rewritten in place. handleItem
 * works out how many lines to jump back for an item's id, and displayItem writes the line itself.
 * currentStreams holds the state between calls and is reset whenever a non-progress item arrives.
 */
package com.intellij.docker.agent.progress

import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Handling responses emitted by the Docker daemon, in particular buffering streamed
 * responses (text with `\n` newline markers, not containing `\r\n`) as TTY displayed outputs.
 */
class DockerResponseItemTtyHandler(private val ttySink: TtySink) {
  /**
   * Maps each progress id to the order in which its line was opened; the most recent id sits
   * directly above the cursor.
   */
  private val currentStreams: MutableMap<String, Int> = mutableMapOf()
  private val progressFormat = DockerProgressDetailsFormat()

  fun handleItem(item: DockerResponseItem) {
    var jump = 0
    val id = item.id
    if(id != null && (item.progress != null || item.progressMessage != null))  {
      // The getOrPut lambda runs before insertion, so a new id gets the old map size as its index:
      // for ids A then B, A gets 0 and B gets 1.
      val itemIdx = currentStreams.getOrPut(id) {
        // when adding a new record to map, always add one empty line
        ttySink("\r\n")
        currentStreams.size
      }
      // The lines to climb are size minus index: with A and B open, an update for A jumps 2 and an
      // update for B jumps 1.
      jump = currentStreams.size - itemIdx
      ttySink.ttyCursorUp(jump)
    }
    else {
      // Any item without an id or without progress forgets all open lines, so later progress
      // starts below it; jump stays 0.
      currentStreams.clear()
    }

    displayItem(item)

    // Returns the cursor below the last progress line; a jump of 0 prints nothing.
    if (id != null) {
      ttySink.ttyCursorDown(jump)
    }
  }

  private fun displayItem(item: DockerResponseItem) {
    item.error?.let { error ->
      if (error.code == 401) {
        ttySink(DockerAgentBundle.message("DockerResponseItemTtyHandler.authentication.is.required"))
        return
      }
    }

    var endLine = ""
    // A progress item with no stream text clears the line and ends with "\r", so the next update
    // for the same id overwrites it.
    if((item.stream ?: "").isEmpty() && item.progress != null) {
      ttySink.ttyClearLine()
      endLine = "\r"
    }

    if(item.time != 0L) {
      val time = TIME_FORMAT.format(Date(item.time))
      ttySink("$time ")
    }
    if(item.id != null) {
      ttySink("${item.id!!}: ")
    }
    item.from?.let {
      ttySink(DockerAgentBundle.message("DockerResponseItemTtyHandler.from", it))
    }

    // Uses the formatted progress, falling back to progressMessage when the formatter returns null
    // or there is no progress.
    val progressMessage = item.progress?.let { progressFormat.toTtyString(it) ?: item.progressMessage } ?: item.progressMessage
    if(progressMessage != null) {
      ttySink("${item.status} $progressMessage$endLine")
    }
    else if( item.stream != null ) {
      // Each "\n" not preceded by "\r" becomes "\r\n"; a leading "\n" has no character before it,
      // so "\r" is prefixed: "\nx" gives "\r\nx".
      val streamData = item.stream!!.replace("(?<=[^\r])\n".toRegex(), replacement = "\r\n").let {
        if( it.startsWith('\n')) "\r$it" else it
      }
      ttySink("$streamData$endLine")
    }
    else if(item.error != null) {
      val errorMessage = item.error!!
      val postfix = "\r\n"
      val status = item.status.orEmpty().ifBlank { "Error response from daemon:" }
      val message = errorMessage.message.orEmpty().ifBlank { "Error code ${errorMessage.code}" }
      val streamData = "${status} ${message}$postfix"
      ttySink(streamData)
    }
    else {
      // A status-only item always ends with "\r\n".
      endLine = "\r"
      ttySink("${item.status.orEmpty()}$endLine\n")
    }
  }

  companion object {
    val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
  }
}
