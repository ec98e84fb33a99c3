/*
 * Sets a create-container command's on-build list through withOnBuild, passing null straight
 * through, with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure60 : (CreateContainerCmd, List<String>?) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, onBuild: List<String>?): Unit {
    cmd.withOnBuild(onBuild)
  }
}
