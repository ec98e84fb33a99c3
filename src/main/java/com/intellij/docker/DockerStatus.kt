package com.intellij.docker

import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * What a node of the Services tree shows for a runtime: an icon, a text (the tooltip) and an
 * optional description (the location string).
 */
interface DockerStatus {
  val icon: Icon
  val text: Supplier<@Nls String>
  val description: Supplier<@Nls String>?
    get() = null

  companion object {
    fun create(icon: Icon, text: Supplier<@Nls String>): DockerStatus = SimpleStatus(icon, text)
  }

  private class SimpleStatus(override val icon: Icon, override val text: Supplier<String>) : DockerStatus
}
