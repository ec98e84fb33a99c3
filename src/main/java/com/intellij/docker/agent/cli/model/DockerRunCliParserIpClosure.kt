/*
 * Sets the IPv4 address option's value on the create-container command as given.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserIpClosure : (CreateContainerCmd, String) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: String) {
    cmd.withIpv4Address(value)
  }
}
