// Stand-in for the IDE platform's SshConfig: an SSH host (user, host, port, key) whose commands run through the `ssh` program.
package com.intellij.ssh.config.unified

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ssh.ConnectionBuilder
import java.io.IOException

class SshConfig @JvmOverloads constructor(
  val id: String,
  var host: String = "",
  var port: Int = 22,
  var username: String? = null,
  var keyPath: String? = null,
) {
  val presentableText: String
    get() = (username?.let { "$it@" } ?: "") + host + (if (port != 22) ":$port" else "")

  internal fun sshCommand(remoteCommand: List<String>): List<String> {
    val command = mutableListOf("ssh", "-p", port.toString())
    keyPath?.let { command += listOf("-i", it) }
    command += (username?.let { "$it@" } ?: "") + host
    command += "--"
    command += remoteCommand
    return command
  }

  fun startProcess(commandLine: GeneralCommandLine): Process {
    val remote = commandLine.getCommandLineList(null).joinToString(" ") { quote(it) }
    val env = commandLine.environment.entries.joinToString(" ") { "${it.key}=${quote(it.value)}" }
    val cd = commandLine.workDirectory?.let { "cd ${quote(it.path)} && " } ?: ""
    return ProcessBuilder(sshCommand(listOf(cd + (if (env.isEmpty()) "" else "env $env ") + remote))).start()
  }

  @Throws(IOException::class)
  fun testConnection() {
    val process = ProcessBuilder(sshCommand(listOf("true"))).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    if (process.waitFor() != 0) throw IOException("Cannot connect to $presentableText: $output")
  }

  fun toConnectionBuilder(): ConnectionBuilder = ConnectionBuilder(this)

  override fun toString(): String = presentableText

  private companion object {
    fun quote(s: String): String = if (s.isNotEmpty() && s.all { it.isLetterOrDigit() || it in "-_./=:@%+," }) s else "'" + s.replace("'", "'\\''") + "'"
  }
}
