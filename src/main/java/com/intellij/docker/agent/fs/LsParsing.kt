/*
 * Turns one long-format ls line that has numeric owner columns and full timestamps into an
 * LsEntry, or null when the line does not fit. Regex groups supply the kind, size, timestamp and
 * name. The name is then split from a symlink target, and the timestamp becomes epoch
 * milliseconds.
 */
package com.intellij.docker.agent.fs

import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.regex.Pattern

// -rw-r--r-- 1 0 0      36 2023-08-30 01:58:59.000000000 +0200 test.txt
private val LS_ENTRY_PATTERN: Pattern = Pattern.compile(
  "^(?<kind>[-dl]).{9}.?\\h+\\d+\\h+\\d+\\h+\\d+\\h+(?<size>\\d+)\\h+(?<date>\\d{4}-\\d{2}-\\d{2})\\h(?<time>\\d{2}:\\d{2}:\\d{2})(?<nanos>\\.\\d{9})?\\h(?<offsetHours>[+-]\\d{2})(?<offsetMinutes>\\d{2})\\h(?<nameAndTarget>.+)$",
)
private const val SYMLINK_DELIMITER = " -> "

internal fun parseLsEntry(entry: String): LsEntry? {
  val matcher = LS_ENTRY_PATTERN.matcher(entry)
  // The pattern is anchored with ^ and $, so find succeeds only when the whole line matches.
  if (!matcher.find()) return null

  val kind = matcher.group("kind")[0]
  val isDirectory = kind == 'd'
  val isSymlink = kind == 'l'

  val nameAndTarget = matcher.group("nameAndTarget")
  var name = nameAndTarget
  var target: String? = null
  if (isSymlink) {
    val delimiterIndex = nameAndTarget.indexOf(SYMLINK_DELIMITER)
    // Requiring an index above zero keeps the name non-empty. Without a delimiter, the whole text
    // stays the name and target stays null.
    if (delimiterIndex > 0) {
      name = nameAndTarget.substring(0, delimiterIndex)
      target = nameAndTarget.substring(delimiterIndex + SYMLINK_DELIMITER.length)
    }
  }

  val length = try {
    // The group holds only digits, so parsing fails only when the value is beyond Long range.
    matcher.group("size").toLong()
  }
  catch (e: NumberFormatException) {
    return null
  }

  val lastModifiedTime = try {
    // When fractional seconds are absent they default to zero, so the assembled text keeps the
    // same shape.
    val nanos = matcher.group("nanos") ?: ".000000000"
    val date = matcher.group("date")
    val time = matcher.group("time")
    // Builds ISO-8601 text with a colon in the offset, so +0200 becomes +02:00, which is the form
    // OffsetDateTime.parse expects.
    OffsetDateTime.parse("${date}T$time$nanos${matcher.group("offsetHours")}:${matcher.group("offsetMinutes")}")
      .toInstant()
      .toEpochMilli()
  }
  catch (e: DateTimeParseException) {
    return null
  }

  return LsEntry(name, isDirectory, length, lastModifiedTime, isSymlink, target)
}
