/*
 * A CreateContainerCmd used only to hold settings: running it throws. Stdin is attached and open
 * by default, and the platform is normalized.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.core.command.CreateContainerCmdImpl

open class CreateContainerCmdConfig : CreateContainerCmdImpl({ _ -> throw UnsupportedOperationException() }, null, "") {
  init {
    withAttachStdin(true)
    withStdinOpen(true)
  }

  override fun getPlatform(): String? = super.getPlatform()?.let {
    Platform.parse(it).toString()
  }
}
