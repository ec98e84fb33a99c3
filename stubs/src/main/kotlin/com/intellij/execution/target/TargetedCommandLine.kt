// Stand-in for the IDE platform's TargetedCommandLine: a command line to run on a target (commands, working directory, environment, pty).
package com.intellij.execution.target

class TargetedCommandLine(
  private val commands: List<String>,
  val workingDirectory: String?,
  val environmentVariables: Map<String, String>,
  val ptyOptions: PtyOptions? = null,
) {
  fun collectCommandsSynchronously(): List<String> = commands
}
