package com.intellij.docker.deployment.ui

import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Shows a command line built from the settings, its parts joined on one line.
 */
internal class DockerCommandPreviewField : ExpandableTextField() {
  fun setSplittedText(lines: List<String>) {
    text = lines.joinToString(" ")
  }
}
