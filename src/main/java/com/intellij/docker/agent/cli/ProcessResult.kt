/*
 * Holds a process exit code plus its standard output and error as lists of lines.
 */
package com.intellij.docker.agent.cli

data class ProcessResult(
  val exitCode: Int,
  val stdOut: List<String>,
  val stdErr: List<String>
)
