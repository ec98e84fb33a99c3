/*
 * Parses a Docker platform specifier of one to three slash-separated parts into an architecture,
 * OS and optional variant, and renders it back in os/arch/variant order. Every part is checked
 * against a character pattern before normalizeOS and normalizeArch turn it into canonical values.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.Platform.Arch
import java.util.regex.Pattern

internal data class Platform(
  val architecture: String,
  val os: String,
  val variant: String? = null
) {
  companion object {
    private val specifierPattern = Pattern.compile("^[A-Za-z0-9_-]+$")

    fun parse(specifier: String): Platform {
      val args = specifier.split("/")
      fun fail(msg : String) : Nothing {
        throw IllegalArgumentException("$specifier: $msg")
      }

      // Each part must be non-empty and use only letters, digits, underscore or dash, so
      // "linux//arm" fails here on its empty middle part.
      for (s in args) {
        val validString = specifierPattern.matcher(s).matches()
        if (!validString) {
          throw IllegalArgumentException("$s is an invalid component of $specifier: platform specifier component must match ${specifierPattern.pattern()}")
        }
      }

      return when (args.size) {
        // A single part is read as the architecture, the OS defaults to linux, any variant from
        // normalizeArch is dropped, and it throws unless Arch.isKnown accepts it.
        1 -> {
          val arch = normalizeArch(args[0], null)
          val s = arch.first.takeIf(Arch::isKnown)
          s?.let {
            Platform(it, "linux")
          } ?: fail("unknown architecture")
        }
        2 -> {
          val os = normalizeOS(args[0])
          val (architecture, variant) = normalizeArch(args[1], null)
          Platform(architecture, os, variant)
        }
        3 -> {
          val os = normalizeOS(args[0])
          val (architecture, variant) = normalizeArch(args[1], args[2])
          Platform(architecture, os, variant)
        }
        else -> {
          fail("cannot parse platform specifier")
        }
      }
    }
  }

  override fun toString(): String {
    // An empty OS prints "unknown"; otherwise a null variant is skipped, so Platform("arm64",
    // "linux") prints "linux/arm64".
    return if (os.isEmpty()) "unknown"
    else listOfNotNull(os, architecture, variant)
      .joinToString(separator = "/")

  }
}
