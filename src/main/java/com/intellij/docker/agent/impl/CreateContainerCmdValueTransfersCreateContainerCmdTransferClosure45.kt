/*
 * Sets a docker-java create-container command's volumes by spreading the given array into
 * withVolumes, dropping whatever that builder call returns.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Volume

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure45 : (CreateContainerCmd, Array<Volume>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, volumes: Array<Volume>): Unit {
    cmd.withVolumes(*volumes)
  }
}
