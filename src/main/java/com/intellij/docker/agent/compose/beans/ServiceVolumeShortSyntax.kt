/*
 * Models the short string form of a compose volume, keeping the original string for output plus
 * the parsed source, target and read-only flag. parse splits an incoming string into those parts,
 * and the fromParts overloads build the string from given parts. Only the string is written back
 * out, while equality and hashing cover it and every part.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonValue
import org.jetbrains.annotations.TestOnly

class ServiceVolumeShortSyntax private constructor(
  @JsonValue val value: String,
  override val source: String?,
  override val target: String?,
  override val readOnly: Boolean?)
  :
  ServiceVolume() {

  /**
   * Short-syntax volumes are always reported as binds, even with only a target.
   */
  override val isBind: Boolean
    get() = true

  override fun toString(): String {
    return "ServiceVolumeShortSyntax(value='$value')"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ServiceVolumeShortSyntax

    if (value != other.value) return false
    if (source != other.source) return false
    if (target != other.target) return false
    if (readOnly != other.readOnly) return false

    return true
  }

  override fun hashCode(): Int {
    var result = value.hashCode()
    result = 31 * result + (source?.hashCode() ?: 0)
    result = 31 * result + (target?.hashCode() ?: 0)
    result = 31 * result + (readOnly?.hashCode() ?: 0)
    return result
  }

  companion object {
    @JvmStatic
    fun fromParts(source: String? = null, target: String, accessMode: AccessMode? = null): ServiceVolumeShortSyntax {
      val stringValue = getStringValue(source, target, accessMode)
      // RO gives true, any other mode gives false, and no mode leaves readOnly null.
      val readOnly = accessMode?.let { it == AccessMode.RO }
      return ServiceVolumeShortSyntax(stringValue, source, target, readOnly)
    }

    @TestOnly
    @JvmStatic
    fun fromPartsInternal(value: String, source: String? = null, target: String, readOnly: Boolean?): ServiceVolumeShortSyntax {
      return ServiceVolumeShortSyntax(value, source, target, readOnly)
    }

    /**
     * Joins the present parts with colons, so "/src", "/dst" and no mode give "/src:/dst".
     */
    private fun getStringValue(source: String?, target: String, accessMode: AccessMode?): String {
      val builder = StringBuilder()
      if (source != null) {
        builder.append(source).append(":")
      }
      builder.append(target)
      if (accessMode != null) {
        builder.append(":").append(accessMode.code)
      }
      return builder.toString()
    }

    @JvmStatic
    fun parse(value: String): ServiceVolumeShortSyntax {
      var source: String? = null
      var target: String? = null
      var readOnly: Boolean? = null
      // The text after the last colon counts as flags only if every comma-separated item is known,
      // so "/host:/ctr:ro" gives readOnly true and passes "/host:/ctr" on for splitting.
      var lastIndex = value.lastIndexOf(":")
      if (lastIndex == -1) {
        // `/var/lib/foo`
        target = value
      }
      else {
        val flags = value.substring(lastIndex + 1).split(",")
        var isValidFlags = true
        for (flag in flags) {
          isValidFlags = isValidFlags && listOf("rw", "ro", "consistent", "cached", "delegated").contains(flag)

          // If both rw and ro appear, the later one decides readOnly.
          if (listOf("rw", "ro").contains(flag)) {
            readOnly = flag == "ro"
          }
        }
        if (!isValidFlags) {
          // Unknown flags mean the colon was not a mode separator, so "C:\data" is split whole.
          lastIndex = value.length
        }
        val volume = value.substring(0, lastIndex)
        val pair = parseSourceTargetMapping(volume)
        source = pair.first
        target = pair.second
      }
      return ServiceVolumeShortSyntax(value, source, target, readOnly)
    }

    private fun parseSourceTargetMapping(value: String): Pair<String?, String?> {
      var lastIndex = value.lastIndexOf(":")
      if (lastIndex == -1) {
        return Pair(null, value) // => `/var/lib/foo`
      }

      // Docker supports colons in the source volume (e.g. Windows volumes).
      // So we need to disambiguate `test:\etc/foo:/etc/foo:ro` and `D:\Users:C:\Users:ro`.
      // A simple heuristic is used: whether the char before the last colon is a letter.
      // The colon is either (1) a separator between the source and the target, or (2) part of a drive letter
      // if the char before it is a letter.
      val secondLastIndex = value.lastIndexOf(":", lastIndex - 1)
      // For "D:\Users:C:\Users" the colons sit at 8 and 10, and the letter 'C' between them moves
      // the split to 8.
      if (lastIndex - secondLastIndex == 2 && value[lastIndex - 1].isLetter()) {
        lastIndex = secondLastIndex
      }

      val target = value.substring(lastIndex + 1)
      // lastIndex is -1 only for a lone leading drive such as "C:\data", which becomes the target
      // with no source.
      val source = if (lastIndex == -1) null else value.substring(0, lastIndex)
      return Pair(source, target)
    }

    /**
     * Forwards with no access mode, so readOnly stays null.
     */
    @JvmStatic
    fun fromParts(source: String?, target: String): ServiceVolumeShortSyntax {
      return fromParts(source, target, null)
    }

    @JvmStatic
    fun fromParts(target: String): ServiceVolumeShortSyntax {
      return fromParts(null, target, null)
    }
  }
}
