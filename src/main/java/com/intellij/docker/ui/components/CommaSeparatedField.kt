package com.intellij.docker.ui.components

import com.intellij.ui.components.JBTextField
import org.jetbrains.annotations.Nls

/**
 * A text field holding a list of values separated by commas, e.g. "dev, debug"; [fromString] turns
 * each trimmed part into a value.
 */
class CommaSeparatedField<T>(@Nls emptyTextValue: String, private val fromString: (String) -> T) : JBTextField() {
  init {
    emptyText.text = emptyTextValue
  }

  var value: List<T>
    get() = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }.map(fromString)
    set(values) {
      text = values.joinToString(", ")
    }
}
