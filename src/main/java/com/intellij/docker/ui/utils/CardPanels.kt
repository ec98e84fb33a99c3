/*
 * Creates an empty ComplementaryCardPanel that has no cards yet.
 */
package com.intellij.docker.ui.utils

fun newCardPanel(): ComplementaryCardPanel {
  return ComplementaryCardPanel()
}
