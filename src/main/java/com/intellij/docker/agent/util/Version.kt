/*
 * Parses dotted version strings into major, minor and bugfix numbers and orders versions field by
 * field. Parsing is lenient: a chunk keeps only its leading digits, and bad minor or bugfix parts
 * become zero.
 */
package com.intellij.docker.agent.util

data class Version(
  val major: Int,
  val minor: Int,
  val bugfix: Int,
) {

  companion object {

    fun from(versionString: String): Version? {
      // Trailing empty chunks are dropped, so "1.2." gives two chunks and an empty string gives
      // none, hence null.
      val versionChunks = versionString.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
      if (versionChunks.isEmpty()) {
        return null
      }

      val major = parseNumber(versionChunks[0])
      if (major < 0) {
        return null
      }

      val minor = if (versionChunks.size > 1) parseNumber(versionChunks[1]) else 0
      // A bad minor also drops the bugfix, so "1.x.3" yields 1.0.0, while "1.2-rc" yields 1.2.0.
      if (minor < 0) {
        return Version(major, 0, 0)
      }

      val patch = if (versionChunks.size > 2) parseNumber(versionChunks[2]) else 0
      return if (patch >= 0) Version(major, minor, patch) else Version(major, minor, 0)
    }

    private fun parseNumber(num: String): Int {
      val justNumber = num.replaceFirst("(\\d+).*".toRegex(), "$1")
      // Returns -1 when the chunk does not start with digits, which the caller treats as
      // unreadable.
      return justNumber.toIntOrNull() ?: -1
    }

  }

  operator fun compareTo(version: Version): Int = compareTo(version.major, version.minor, version.bugfix)

  override fun toString(): String = "$major.$minor.$bugfix"

  fun compareTo(major: Int, minor: Int, bugfix: Int): Int {
    var result = this.major - major
    if (result != 0) return result

    result = this.minor - minor
    return if (result != 0) result else this.bugfix - bugfix
  }

}
