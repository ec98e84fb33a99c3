// Stand-in for the IDE platform's RawProgressReporter: receives text, details and fraction of a progress step (the stand-in drops them).
package com.intellij.platform.util.progress

interface RawProgressReporter {
  fun text(text: String?) {}

  fun details(details: String?) {}

  fun fraction(fraction: Double?) {}
}
