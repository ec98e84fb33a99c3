/*
 * Sets a create-container command's environment by spreading the given non-null array into
 * withEnv, with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure49 : (CreateContainerCmd, Array<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, env: Array<String>): Unit {
    cmd.withEnv(*env)
  }
}
