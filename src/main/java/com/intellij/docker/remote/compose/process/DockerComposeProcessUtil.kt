/*
 * Converts a parsed Compose CLI `run` or `exec` subcommand into a service command of a given
 * client, and looks up the container such a command started. createComposeServiceCmd walks the
 * subcommand with a visitor. Each branch builds the client's own command and maps the options it
 * understands onto that command's setters. Every other option goes into one shared list, which is
 * attached as subcommand options after the visitor returns. An `up` subcommand is rejected instead
 * of converted.
 */
package com.intellij.docker.remote.compose.process

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.DockerComposeCliSubCmd
import com.intellij.docker.compose.cli.DockerComposeExecCmd
import com.intellij.docker.compose.cli.DockerComposeRunCmd
import com.intellij.docker.compose.cli.DockerComposeUpCmd
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.compose.service.commands.AbstractServiceCmd
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.PtyOptions
import java.io.IOException

object DockerComposeProcessUtil {
  /**
   * Turns a parsed `run` or `exec` command into a service command of [client]: known options set their fields, the rest
   * are passed on as they are. A run publishes [ports]; without [ptyOptions] no TTY is allocated.
   */
  @JvmStatic
  fun createComposeServiceCmd(client: DockerComposeServiceClient,
                              cliCmd: DockerComposeCliCmd,
                              ports: List<DockerComposePort>,
                              ptyOptions: PtyOptions?): AbstractServiceCmd<*> {
    // A command line with no subcommand is treated as a plain `run` with no options.
    val subCmd = cliCmd.subCmd ?: DockerComposeRunCmd()
    // Whichever visitor branch runs fills this list. Flags it does not map keep their order and
    // their values, so "-e" "A=1" stays as two entries.
    val rest = mutableListOf<String>()
    val cmd = subCmd.accept(object : DockerComposeCliSubCmd.Visitor<AbstractServiceCmd<*>> {
      // `up` has no mapping to a single process and ends in IllegalArgumentException.
      override fun visit(upCmd: DockerComposeUpCmd): AbstractServiceCmd<*> =
        throw IllegalArgumentException("Only 'run' and 'exec' can start a process in a service")

      override fun visit(runCmd: DockerComposeRunCmd): AbstractServiceCmd<*> {
        // A null ptyOptions leaves the PTY options unset and also marks the run as no-PTY, so the
        // container gets no TTY.
        val run = client.runServiceCmd().withPublishPorts(ports).withPtyOptions(ptyOptions).withNoPty(ptyOptions == null)
        for ((flag, value) in runCmd.options) {
          // "--rm" and "--no-deps" only switch a setting on; any value parsed with them is
          // dropped.
          when (flag) {
            "--rm" -> run.withRemove(true)
            "--no-deps" -> run.withNoDeps(true)
            "--name" -> run.withName(value)
            "-u", "--user" -> run.withUser(value)
            else -> rest.addOption(flag, value)
          }
        }
        return run
      }

      override fun visit(execCmd: DockerComposeExecCmd): AbstractServiceCmd<*> {
        // An exec publishes no ports; only the user flag is mapped onto the command.
        val exec = client.execServiceCmd().withPtyOptions(ptyOptions).withNoPty(ptyOptions == null)
        for ((flag, value) in execCmd.options) {
          when (flag) {
            "-u", "--user" -> exec.withUser(value)
            else -> rest.addOption(flag, value)
          }
        }
        return exec
      }
    })
    // `rest` is complete only once accept has returned, so it is attached here rather than inside
    // a branch.
    return cmd.withSubcommandOptions(rest)
  }

  /**
   * A flag without a value adds one entry and a flag with a value adds two: ("--init", null) gives
   * ["--init"], and ("-e", "A=1") gives ["-e", "A=1"].
   */
  private fun MutableList<String>.addOption(flag: String, value: String?) {
    add(flag)
    if (value != null) add(value)
  }

  /** The container a service command started; fails when it is gone. */
  @JvmStatic
  @Throws(IOException::class)
  fun getDockerComposeContainer(dockerRuntime: RemoteDockerRuntime, containerId: String): RemoteDockerApplicationRuntime =
    dockerRuntime.findContainerByNameOrId(containerId) ?: throw IOException("Cannot find container $containerId")
}
