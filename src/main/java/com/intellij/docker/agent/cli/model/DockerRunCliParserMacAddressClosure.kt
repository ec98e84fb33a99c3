/*
 * Passes the option value unchanged to the container command as its MAC address.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserMacAddressClosure : (CreateContainerCmd, String) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: String) {
    cmd.withMacAddress(value)
  }
}
