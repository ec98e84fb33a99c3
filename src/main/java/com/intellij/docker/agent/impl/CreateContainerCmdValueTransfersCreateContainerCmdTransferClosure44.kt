/*
 * Reads a container-creation command's volumes as a nullable array of Volume, returned without
 * conversion or copying here.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Volume

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure44 : (CreateContainerCmd) -> Array<Volume>? {
  override operator fun invoke(cmd: CreateContainerCmd): Array<Volume>? = cmd.volumes
}
