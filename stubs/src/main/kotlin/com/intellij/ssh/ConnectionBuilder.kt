// Stand-in for the IDE platform's SSH ConnectionBuilder: runs commands on an SSH host through the `ssh` program.
package com.intellij.ssh

import com.intellij.ssh.config.unified.SshConfig

class ConnectionBuilder(private val config: SshConfig) {
  fun execBuilder(command: String): ExecBuilder = ExecBuilder(config, command)

  class ExecBuilder(private val config: SshConfig, private val command: String) {
    fun execute(): Process = ProcessBuilder(config.sshCommand(listOf(command))).start()
  }
}
