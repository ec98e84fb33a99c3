/*
 * Turns Docker progress details into terminal-style strings. Nothing known gives an empty string.
 * No total gives just the amount. Otherwise the result is a bar box, then a count box, then a
 * time-left box. The width and count flags are fixed private fields, and each box reads them to
 * decide whether it appears.
 */
package com.intellij.docker.agent.progress

import java.time.Duration
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class DockerProgressDetailsFormat @JvmOverloads constructor(val units: String = "") {

  private var ttyWidth: Int = 200
  private var hideCounts: Boolean = false

  companion object {
    private val BYTE_DECIMAL_NAMES = arrayOf("B", "kB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")

    @JvmStatic
    fun humanSizeBytes(value: Double): String {
      // Divides by 1000 per step, so 1500000.0 gives 1.5 in "MB" and prints "1.500MB"; exactly
      // 1000.0 stays "B" because the loop needs strictly greater.
      val (humanSize, unit) = getSizeAndUnit(value, 1000.0, BYTE_DECIMAL_NAMES)
      return String.format("%.4g%s", humanSize, unit)
    }

    private fun getSizeAndUnit(value: Double, base: Double, unitNames: Array<String>): Pair<Double, String> {
      var newResult = value
      var index = 0
      // Stops at the last name, so values beyond the yotta range stay in "YB".
      while (newResult > base && index < unitNames.size - 1) {
        newResult /= base
        index += 1
      }
      return Pair(newResult, unitNames[index])
    }

    /**
     * Hours are not wrapped: 3725 seconds prints "1:02:05".
     */
    private fun toDockerString(duration: Duration): String = String.format("%d:%02d:%02d",
                                                                           duration.seconds / 3600,
                                                                           duration.seconds % 3600 / 60, duration.seconds % 60)
  }

  fun toTtyString(progress: DockerResponseItem.ProgressDetail) = toTerminalString(progress)

  fun toTtyString(cur: Long, total: Long) = toTtyString(DockerResponseItem.ProgressDetail.Impl(0L, total, cur))

  fun toTtyString(cur: Int, total: Int) = toTtyString(cur.toLong(), total.toLong())

  private fun toTerminalString(progress: DockerResponseItem.ProgressDetail): String = if (progress.current <= 0 && progress.total <= 0) ""
  // The server doesn't supply a total so we can't show progress, just amount downloaded
  else if (progress.total <= 0) {
    // With no units the size is padded to eight characters.
    if (units == "") String.format("%8s", humanSizeBytes(progress.current.toDouble()))
    else String.format("%d %s", progress.current, units)
  } else {
    // Render a progress bar
    val percentageView = min(50, ((progress.current.toDouble() / progress.total) * 100).roundToInt() / 2)
    val pbBox = getPbBox(percentageView)
    val timeLeftBox = getTimeLeftBox(progress, percentageView)
    val numbersBox = getNumberBox(progress)
    pbBox + numbersBox + timeLeftBox
  }

  /**
   * A full bar shows no estimate.
   */
  private fun getTimeLeftBox(progress: DockerResponseItem.ProgressDetail, percentageView: Int): String = if (ttyWidth <= 50 || percentageView >= 50) ""
  else if (progress.current <= 0 || progress.start <= 0) ""
  else {
    val now = System.currentTimeMillis()
    val progressTime = now - progress.start
    // Integer milliseconds per unit: 10000 ms over 400 units is 25, so 600 remaining units give
    // 15000 ms, printed " 0:00:15".
    val progressTimePerEntry = progressTime / progress.current
    val remaining = (progress.total - progress.current)
    val estRemaining = remaining * progressTimePerEntry
    val etr = Duration.of(estRemaining, ChronoUnit.MILLIS)
    " " + toDockerString(etr)
  }

  private fun getPbBox(percentageView: Int): String = if (ttyWidth <= 110) ""
  else {
    val width = 50
    val pbbar = "=".repeat(percentageView)
    // The '>' sits after the filled cells.
    val pbspace = " ".repeat(max(0, width - percentageView))

    String.format("[%s>%s]", pbbar, pbspace)
  }

  private fun getNumberBox(progress: DockerResponseItem.ProgressDetail): String = if (hideCounts) ""
  else if (units == "") {
    val current = humanSizeBytes(progress.current.toDouble())
    val total = humanSizeBytes(progress.total.toDouble())
    // Without units the total appears only when current exceeds it.
    if (progress.current > progress.total) {
      String.format("%8s/%s", current, total)
    } else String.format("%8s", current)
  } else {
    String.format("%d/%d %s", progress.current, progress.total, units)
  }
}
